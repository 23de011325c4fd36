/*
 * Finishes the owning activity as soon as its fragment back stack is down to zero entries, so
 * popping the last screen closes it.
 */
package de.sytalin.basicapp;

import android.app.FragmentManager;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {
	MainActivity owner = null;

	BackStackListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onBackStackChanged() {
		int count = owner.getFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			owner.finish();
		}
	}
}
