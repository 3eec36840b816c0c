/*
 * Maps a popup menu's two items to the PlaylistAddingActivity add-missing and remove-all actions.
 */
package com.ixvivio.bpcommon.activity;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PlaylistMenuItemListener2 implements PopupMenu.OnMenuItemClickListener {
	private final MenuItem firstItem, secondItem;
	private final PlaylistAddingActivity activity;
	PlaylistMenuItemListener2(PlaylistAddingActivity addingActivity, MenuItem menuItem, MenuItem menuItem2) {
		activity = addingActivity;
		firstItem = menuItem;
		secondItem = menuItem2;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Items are matched by reference against the two MenuItem objects passed to the
		// constructor.
		if (item == firstItem)
			activity.addMissingTracks();
		else if (item == secondItem)
			activity.confirmRemoveAll();
		// Every click is reported as handled, including one that matches neither item.
		return true;
	}
}
