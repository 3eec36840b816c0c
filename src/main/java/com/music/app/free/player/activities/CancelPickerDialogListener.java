/*
 * Dialog click handler for AlbumArtPickerActivity that only cancels the clicked dialog; the stored
 * activity is never read.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class CancelPickerDialogListener implements DialogInterface.OnClickListener {
	final AlbumArtPickerActivity activity;
	CancelPickerDialogListener(final AlbumArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
