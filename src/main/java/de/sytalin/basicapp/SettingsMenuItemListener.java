/*
 * Handles the single overflow entry that MainActivity adds: it opens SettingsActivity and returns
 * true, so the click counts as handled.
 */
package de.sytalin.basicapp;

import android.content.Intent;
import android.view.MenuItem;

/** Einstellungen-Dialog */
class SettingsMenuItemListener implements MenuItem.OnMenuItemClickListener {
	MainActivity owner = null;

	SettingsMenuItemListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(owner.getApplicationContext(),
				SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.startActivity(intent);
		return true;
	}

}
