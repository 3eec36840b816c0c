package com.ixvivio.bpcommon.activity;

import android.view.View;

/**
 * Closes the search through SearchActivity.closeSearch on any click.
 */
final class SearchActivityClickListener implements View.OnClickListener {
	private final SearchActivity activity;
	
	SearchActivityClickListener(SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
	public final void onClick(View v) {
		SearchActivity.closeSearch(activity);
	}
}
