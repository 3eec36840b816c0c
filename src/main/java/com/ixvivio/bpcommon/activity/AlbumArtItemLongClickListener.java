/*
 * Long-pressing an entry in the album art list opens the item menu for the entry at that position
 * in the activity's adapter. Returning true marks the long press as consumed, so no ordinary click
 * follows it.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixvivio.blackplayer.actions.ItemMenu;

final class AlbumArtItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	AlbumArtItemLongClickListener(AlbumArtActivity activity) {
		this.activity = activity;
	}
	
	final AlbumArtActivity activity;

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ItemMenu.showItemMenu(activity.adapter.getSong(position), activity);
		return true;
	}		
}
