/*
 * Neutral-button handler for the artist image download progress dialog; it stops the running
 * download task, if any, and then closes the dialog.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class ArtistImageDownloadCancelListener implements DialogInterface.OnClickListener {
	final ArtistImageDownloadPreferenceListener owner;

	ArtistImageDownloadCancelListener(ArtistImageDownloadPreferenceListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.owner.activity.downloadTask != null)
			this.owner.activity.downloadTask.cancel(false);
		dialog.cancel();
	}

}
