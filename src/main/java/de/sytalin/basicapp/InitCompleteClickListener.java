/*
 * Click handler for the OK button of MainActivity's initialization-complete dialog; pressing it
 * only dismisses that dialog.
 */
package de.sytalin.basicapp;

import android.content.DialogInterface;

/** Schließt den Dialog nach der Initialisierung */
class InitCompleteClickListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;

	InitCompleteClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
