/*
 * Handles a pick in the sort dialog used before Ice Cream Sandwich. It resets the song list's
 * saved scroll to the top, stores the chosen option as the "Library" track sort, clears the track
 * cache and reloads through setMultiSelectMode(false), so the reloaded list does not animate in.
 */
package com.music.app.free.player.genre;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortDialogListener implements DialogInterface.OnClickListener {
	
	final SongListFragment fragment;
	final SortOption[]     sortOptions;
	
	SortDialogListener(final SongListFragment songListFragment,
	        final SortOption[] sortOptions) {
		fragment = songListFragment;
		this.sortOptions = sortOptions;
		
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		SongListFragment.listPosition = 0;
		SongListFragment.listOffset = 0;
		
		// which indexes the same array that filled the dialog, so it lies between 0 and 10.
		SortOrders.setTrackSorting(fragment.getActivity(), sortOptions[which],
		        "Library");
		MediaUtils.clearTrackCache();
		fragment.setMultiSelectMode(false);
	}
}
