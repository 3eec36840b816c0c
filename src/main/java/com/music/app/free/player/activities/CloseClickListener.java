/*
 * Closes AlbumArtPickerActivity by calling finish when the view this handler is attached to is
 * tapped.
 */
package com.music.app.free.player.activities;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final AlbumArtPickerActivity activity;
	CloseClickListener(final AlbumArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View view) {
		activity.finish();
	}
}
