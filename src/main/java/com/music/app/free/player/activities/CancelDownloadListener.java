/*
 * Dialog button handler that asks the settings activity's image download task, if one was started,
 * to cancel, then closes the dialog.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final ImageDownloadClickListener parent;
	CancelDownloadListener(final ImageDownloadClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// cancel(false) does not interrupt a background step that is already running.
		if (parent.activity.imageDownloadTask != null)
			parent.activity.imageDownloadTask.cancel(false);
		dialog.cancel();
	}
}
