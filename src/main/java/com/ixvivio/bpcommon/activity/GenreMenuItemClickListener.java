/*
 * Menu item listener bound to one sort option: a click stores that option as the track sort order
 * under "Genre", flags the genre activity as updating, reloads its songs and consumes the click.
 */
package com.ixvivio.bpcommon.activity;

import android.view.MenuItem;

import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;

final class GenreMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final GenreActivity activity;
	final SortOption layoutView;
	GenreMenuItemClickListener(GenreActivity activity, SortOption layoutView) {
		super();
		this.activity = activity;
		this.layoutView = layoutView;
	}
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		SortOrders.setTrackSorting(activity, layoutView, "Genre");
		activity.updating = true;
		activity.loadSongs();
		return true;
	}
}
