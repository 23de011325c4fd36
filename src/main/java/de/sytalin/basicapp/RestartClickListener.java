package de.sytalin.basicapp;

import android.content.DialogInterface;
import android.content.Intent;

/** Startet die App neu, bzw. startet die MainActivity neu */
class RestartClickListener implements DialogInterface.OnClickListener {
	MainActivity owner = null;

	RestartClickListener(MainActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// Create a new boot intent
		Intent bootup = owner.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(owner.getBaseContext().getPackageName());
		// CLEAR_TOP drops activities above the launch activity. The restart extra makes onCreate
		// rebuild navigation and skip the update check.
		bootup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		// Mark the launch as a restart
		bootup.putExtra("restart", true);
		// Start new boot up
		owner.startActivity(bootup);
		//End the activity
		owner.finish();
	}
}
