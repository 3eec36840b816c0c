/*
 * Applies the sort option picked in the list dialog, indexing by which into the same array that
 * built the list, saves it under "Artist" and reloads the songs without the scroll-in animation.
 */
package com.ixvivio.bpcommon.browse;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortDialogClickListener implements DialogInterface.OnClickListener {
	final SortOption[] sortOptions;
	final ArtistSongsFragment owner;
	
	SortDialogClickListener (final ArtistSongsFragment owner, final SortOption[] options) {
		this.owner = owner;
		sortOptions = options;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SortOrders.setTrackSorting(owner.getActivity(), sortOptions[which],
				"Artist");
		owner.loadSongs();	
	}
	
}
