/*
 * Handles a pick in the sort popup menu with the same steps as SortDialogListener: scroll reset,
 * stored "Library" sort, cleared track cache and reload. It passes true to setMultiSelectMode, so
 * on Jelly Bean MR2 and later the reloaded list animates in.
 */
package com.music.app.free.player.genre;

import android.view.MenuItem;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortMenuItemListener implements MenuItem.OnMenuItemClickListener {
	
	final SongListFragment fragment;
	final SortOption       check;
	
	SortMenuItemListener(final SongListFragment songListFragment,
	        final SortOption check) {
		fragment = songListFragment;
		this.check = check;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		SongListFragment.listPosition = 0;
		SongListFragment.listOffset = 0;
		SortOrders.setTrackSorting(
				fragment.getActivity(), check, "Library");
		MediaUtils.clearTrackCache();
		fragment.setMultiSelectMode(true);
		
		// Returning true marks the click as handled.
		return true;
	}
}
