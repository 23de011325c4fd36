package de.sytalin.basicapp.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

import de.iww.goz.R;

/**
 * Asks the licensing service once whether this install is licensed. A refusal shows a dialog
 * whose only button ends the activity.
 */
public class LicenseHelper implements LicenseCheckerCallback {

    /** The app's licensing public key; it is not part of the sources. */
    private static final String BASE64_PUBLIC_KEY = "";

    private final Activity activity;
    private LicenseChecker licenseChecker;

    public LicenseHelper(Activity activity) {
        this.activity = activity;
    }

    public void checkLicense() {
        licenseChecker = new LicenseChecker(activity, new StrictPolicy(), BASE64_PUBLIC_KEY);
        licenseChecker.checkAccess(this);
    }

    public LicenseChecker getLicenseChecker() {
        return licenseChecker;
    }

    @Override
    public void allow(int reason) {
    }

    @Override
    public void dontAllow(int reason) {
        // The answer may come on another thread; dialogs belong to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNotLicensedDialog();
            }
        });
    }

    @Override
    public void applicationError(int errorCode) {
        dontAllow(errorCode);
    }

    private void showNotLicensedDialog() {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Diese App ist auf diesem Gerät nicht lizenziert.").setTitle("Lizenz");
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.create().show();
    }
}
