/*
 * Click handler that runs the activity's album art search with the current text of its search box.
 */
package com.music.app.free.player.activities;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final AlbumArtPickerActivity activity;
	SearchClickListener(final AlbumArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.searchArt(activity.searchBox.getText().toString());
	}
}
