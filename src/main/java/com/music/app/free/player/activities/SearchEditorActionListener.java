/*
 * Keyboard action handler that runs the album art search with the search box text when the search
 * action is sent.
 */
package com.music.app.free.player.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final AlbumArtPickerActivity activity;
	SearchEditorActionListener(final AlbumArtPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		// Returning false for other actions, or when the search box is null, leaves the event to
		// the default handling.
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH && activity.searchBox != null) {
			activity.searchArt(activity.searchBox.getText().toString());
			handled = true;
		}
		return handled;
	}
}
