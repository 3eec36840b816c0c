/*
 * Applies a sort option chosen from the popup menu: saves it under "Artist", sets
 * scrollToTopPending so the next load animates the list in, and reloads; returning true marks the
 * click handled.
 */
package com.ixvivio.bpcommon.browse;

import android.view.MenuItem;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final SortOption sortOption;
	final ArtistSongsFragment owner;
	
	SortMenuItemListener (final ArtistSongsFragment owner, final SortOption option) {
		this.owner = owner;
		sortOption = option;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		SortOrders.setTrackSorting(owner.getActivity(), sortOption, "Artist");
		owner.scrollToTopPending = true;
		owner.loadSongs();
		return true;
	}
}
