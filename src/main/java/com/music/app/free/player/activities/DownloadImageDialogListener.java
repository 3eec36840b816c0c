/*
 * Starts an album art download when a dialog choice is made: it shows an indeterminate progress
 * dialog, launches DownloadImageTask, then closes the choice dialog.
 */
package com.music.app.free.player.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.music.app.free.player.R;

import fm.last.api.b;

final class DownloadImageDialogListener implements DialogInterface.OnClickListener {
	final AlbumArtPickerActivity activity;
	final b image;
	
	DownloadImageDialogListener(final AlbumArtPickerActivity activity,
			final b image) {
		this.activity = activity;
		this.image = image;
	}
	
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int i) {
		ProgressDialog progDialog = new ProgressDialog(activity);
		progDialog.setIndeterminate(true);
		progDialog.show();
		progDialog.setMessage(activity
				.getString(R.string.downloading_image));

		// The task reads the chosen image and the activity through this listener, and it dismisses
		// progDialog when it finishes.
		new DownloadImageTask(this, progDialog).execute(new Void[] { null });

		dialogInterface.cancel();
	}
}
