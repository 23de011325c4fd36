package de.sytalin.basicapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;

import de.iww.goz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: MainActivity launched under Robolectric on the bundled data, as
 * `mvn test -Dtest=AppStart`. It prints what a user would see: the dialogs, the drawer, each entry
 * picked in turn, and back to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = TestSupport.launch().get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog:  " + (dialog instanceof android.app.AlertDialog ? TestSupport.message(dialog) : dialog));
        }
        for (int i = 0; i < activity.mDrawerList.getCount(); i++) {
            shadowOf(activity.mDrawerList).performItemClick(i);
            TestSupport.idle();
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println("drawer:  " + activity.mDrawerList.getAdapter().getItem(i) + " -> "
                    + (started != null ? "starts " + started.getComponent().getShortClassName() : shown.getClass().getSimpleName()
                    + " titled " + activity.getSupportActionBar().getTitle()));
        }
        while (!activity.isFinishing()) {
            activity.onBackPressed();
            System.out.println("back:    " + (activity.isFinishing() ? "the app ends"
                    : activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName()));
        }
    }
}
