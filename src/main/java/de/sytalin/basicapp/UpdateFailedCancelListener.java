/*
 * Cancel-button handler of the update-failed dialog; it only dismisses the dialog, so
 * UpdateService is not started again.
 */
package de.sytalin.basicapp;

import android.content.DialogInterface;

/** Beendet das Suchen nach einem Update */
class UpdateFailedCancelListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;

	UpdateFailedCancelListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
