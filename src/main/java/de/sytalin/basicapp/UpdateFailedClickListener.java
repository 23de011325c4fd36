/*
 * Retries a failed update: the OK button of the update-failed dialog restarts UpdateService with
 * the same type and shows a fresh progress dialog.
 */
package de.sytalin.basicapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.iww.goz.R;
import de.sytalin.basicapp.services.UpdateService;

class UpdateFailedClickListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;
	final String updateType;

	UpdateFailedClickListener(MainActivity owner, String type) {
		this.owner = owner;
		this.updateType = type;
	}

	public void onClick(DialogInterface dialog, int which) {

		Intent serviceIntent = new Intent(owner.getApplicationContext(), UpdateService.class);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		serviceIntent.putExtra("type", this.updateType);
		owner.getApplicationContext().startService(serviceIntent);
		// Stored on the owner so that the next failure or completion broadcast handled by
		// UpdateReceiver reaches this dialog.
		owner.progressDialog = ProgressDialog.show(owner, owner.getString(R.string.update),
				owner.getString(R.string.updating));
	}
}
