/*
 * Popup menu handler: when the clicked item is the very object captured at construction, it opens
 * a web search for the current album's title. Every click is reported as handled.
 */
package com.music.app.free.player.activities;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.ixvivio.bpcommon.util.AppUtils;

final class MenuItemShareListener implements PopupMenu.OnMenuItemClickListener {
	final AlbumArtPickerActivity activity;
	final MenuItem item;
	
	MenuItemShareListener(final AlbumArtPickerActivity activity,
			final MenuItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem mnItem) {
		if (mnItem == item) {
			String s = activity.album.title;
			AppUtils.openWebSearch(activity, s);
		}
		return true;
	}
}
