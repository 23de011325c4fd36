/*
 * Starts UpdateService with the update type taken from the broadcast that offered the update. It
 * then shows a progress dialog stored on the owner, so UpdateReceiver can relabel or dismiss it as
 * later broadcasts arrive.
 */
package de.sytalin.basicapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.iww.goz.R;
import de.sytalin.basicapp.services.UpdateService;

/** Startet den Update Service mit dem entsprechenden Update type */
class UpdateAvailableClickListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;
	final String updateType;

	UpdateAvailableClickListener(MainActivity owner, String type) {
		this.owner = owner;
		this.updateType = type;
	}

	public void onClick(DialogInterface dialog, int which) {

		Intent serviceIntent = new Intent(owner.getApplicationContext(), UpdateService.class);
		serviceIntent.putExtra("type", updateType);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.getApplicationContext().startService(serviceIntent);
		// Assigning owner.progressDialog replaces any earlier reference; onDestroy dismisses
		// whichever one is stored.
		owner.progressDialog = ProgressDialog.show(owner, owner.getString(R.string.update),
				owner.getString(R.string.updating));

	}
}
