/*
 * Restarts the track search on every text change in the search field. Only the newest query's
 * results reach the list.
 */
package com.ixvivio.bpcommon.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	private final PlaylistAddingActivity activity;
	SearchTextWatcher(PlaylistAddingActivity playlistAddingActivity) {
		activity = playlistAddingActivity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// No search runs before the adapter exists or for null text.
		if (activity.adapter != null && s != null) { 
			// Cancelling the previous task stops its onPostExecute from running and overwriting
			// the newer results.
			if (activity.searchTask != null)
				activity.searchTask.cancel(false);
			activity.searchTask = new TrackSearchTask(activity, s.toString()).execute((Void[])null);
		}
	}
}
