/*
 * Keeps the activity it was built with and passes it to the static startVoiceSearch on each click.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

/**
 * Voice button: starts voice search through SearchActivity.startVoiceSearch.
 */
final class SearchActivityClickListener implements View.OnClickListener {
	private final SearchActivity activity;
	
	SearchActivityClickListener(SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
	public final void onClick(View v) {
		SearchActivity.startVoiceSearch(activity);
	}
}
