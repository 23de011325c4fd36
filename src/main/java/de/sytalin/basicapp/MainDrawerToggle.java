/*
 * Drawer toggle for MainActivity. It keeps the base class's action bar indicator behaviour and,
 * after each open or close, has the owner rebuild its options menu.
 */
package de.sytalin.basicapp;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/** Öffnen und schließen des Drawerlayout */
class MainDrawerToggle extends ActionBarDrawerToggle {
	MainActivity owner = null;

	/**
	 * MainActivity passes itself as both owner and activity; the two string resources are the open
	 * and close descriptions for the base toggle.
	 */
	MainDrawerToggle(MainActivity owner, Activity activity,
			DrawerLayout drawerLayout, int drawerOpen, int drawerClose) {
		super(activity, drawerLayout, drawerOpen, drawerClose);
		this.owner = owner;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		owner.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		owner.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	}
}
