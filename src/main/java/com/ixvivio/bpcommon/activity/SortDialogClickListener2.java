/*
 * Saves the sort option at the chosen dialog index as the "Album" track sorting, then restarts
 * loading on the owner's adapter if it exists. which indexes the same options array that the
 * dialog labels were built from, so the positions line up.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortDialogClickListener2 implements DialogInterface.OnClickListener {
	
	SortDialogClickListener2(BrowseAlbumDialogFragment dialog, SortOption[] sortOptions) {
		this.sortOptions = sortOptions;
		owner = dialog; 
	}
	
	final SortOption[] sortOptions;
	final BrowseAlbumDialogFragment owner; 
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SortOrders.setTrackSorting(owner.getActivity(), sortOptions[which], "Album");
		if (owner.adapter != null) {
			owner.adapter.startLoadingArt();
		}		
	}
}
