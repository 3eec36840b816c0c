/*
 * Dialog click listener that stores the option at the clicked index as the "Genre" track sort
 * order and reloads the genre activity's songs; which must be a valid index into the array, and
 * unlike the menu listener this one does not set the updating flag.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class SortDialogClickListener implements
		DialogInterface.OnClickListener {
	final GenreActivity activity;
	final SortOption[] genreF;
	SortDialogClickListener(GenreActivity activity, SortOption[] genre) {
		super();
		this.activity = activity;
		this.genreF = genre;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SortOrders.setTrackSorting(activity, genreF[which], "Genre");
		
		activity.loadSongs();
	}
}
