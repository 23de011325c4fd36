/*
 * Cancel-button handler of the update-available dialog; it only dismisses the dialog, so no
 * UpdateService is started for that offer.
 */
package de.sytalin.basicapp;

import android.content.DialogInterface;

/** Beendet das Suchen nach einem Update */
class UpdateAvailableCancelListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;

	UpdateAvailableCancelListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
