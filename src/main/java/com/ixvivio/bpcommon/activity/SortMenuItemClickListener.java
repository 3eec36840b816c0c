/*
 * Popup-menu counterpart of SortDialogClickListener2. It saves its fixed option as the "Album"
 * track sorting, restarts loading on the owner's adapter when there is one, and returns true so
 * the click counts as handled.
 */
package com.ixvivio.bpcommon.activity;

import android.view.MenuItem;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	
	SortMenuItemClickListener(BrowseAlbumDialogFragment dialog, SortOption sortOption) {
		this.sortOption = sortOption;
		owner = dialog;
	}
	
	final SortOption sortOption;
	final BrowseAlbumDialogFragment owner;

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		SortOrders.setTrackSorting(owner.getActivity(), sortOption, "Album");
		if (owner.adapter != null) {
			owner.adapter.startLoadingArt();
		}
		return true;		
	}	
}
