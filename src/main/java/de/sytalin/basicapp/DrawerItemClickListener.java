/*
 * Forwards a tap on a drawer list row to MainActivity.selectItem with the row position, which must
 * match the menu config index.
 */
package de.sytalin.basicapp;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	MainActivity owner = null;

	DrawerItemClickListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.selectItem(position);
	}
}
