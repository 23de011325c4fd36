/*
 * OK-button handler of MainActivity's no-update dialog; a click only dismisses the dialog and
 * starts no further update step.
 */
package de.sytalin.basicapp;

import android.content.DialogInterface;

/** Beendet das Suchen nach einem Update */
class NoUpdateClickListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;

	NoUpdateClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
