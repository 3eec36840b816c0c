/*
 * Negative-button handler for the clear thumbnails dialog; it only closes the dialog.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class CancelDialogListener  implements DialogInterface.OnClickListener {
	final ClearThumbnailsPreferenceListener owner;
	
	CancelDialogListener(ClearThumbnailsPreferenceListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
