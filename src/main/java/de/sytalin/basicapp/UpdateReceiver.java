/*
 * Turns local broadcasts from UpdateService and CheckForUpdateService into dialog changes in
 * MainActivity. The message extra selects one of five cases, and each case dismisses the owner's
 * current alert dialog. Most cases also close the progress dialog and open the next step's dialog;
 * messages that match no case are ignored. The receiver works directly on the owner's dialog
 * fields, so it must be registered only while the activity lives, as onCreate and onDestroy
 * arrange.
 */
package de.sytalin.basicapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.sytalin.basicapp.services.CheckForUpdateService;
import de.sytalin.basicapp.services.UpdateService;

/**
 * Der Receiver wartet auf Meldungen des UpdateService bzw. des CheckUpdate
 * service endscheidet dann welche Meldungen verarbeitet werden sollen.
 */
class UpdateReceiver extends BroadcastReceiver {
	MainActivity owner = null;

	UpdateReceiver(MainActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.d("receiver Main Activity", "Got message: " + message);

		if (message.equals(UpdateService.MESSAGE_DOWNLOAD_FAILED)) {
			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}

			String type = intent.getStringExtra("type");
			owner.showUpdateFailedDialog(type);

		} else if (message.equals(UpdateService.MESSAGE_DOWNLOAD_COMPLETE)) {

			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}

			// The progress dialog stays open and only changes its text, because installation
			// follows and the update-complete message closes it.
			if (owner.progressDialog != null) {
				owner.progressDialog.setMessage("installing...");
			}

		} else if (message.equals(UpdateService.MESSAGE_UPDATE_COMPLETE)) {

			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}

			owner.showUpdateCompleteDialog();

		} else if (message.equals(CheckForUpdateService.MESSAGE_NO_UPDATE)) {

			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			// Defaults to false, so a check that sends no show_message extra closes the dialogs
			// without telling the user.
			boolean showMessage = intent.getBooleanExtra("show_message", false);

			if (showMessage) {
				owner.showNoUpdateDialog();
			}
		} else if (message
				.equals(CheckForUpdateService.MESSAGE_UPDATE_AVAILABLE)) {

			String type = intent.getStringExtra("type");
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (owner.dialog != null) {
				owner.dialog.dismiss();
			}
			owner.showUpdateAvailableDialog(type);
		}
	}
}
