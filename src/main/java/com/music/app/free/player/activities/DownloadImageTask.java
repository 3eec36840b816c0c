/*
 * Saves a chosen image as the album's cover in the background and reports the outcome on the
 * picker activity. doInBackground calls downloadImage off the main thread, and downloadImage
 * records the outcome in the success field. onPostExecute then reads that field on the main
 * thread. It dismisses the progress dialog. On success it sets RESULT_OK, shows a success toast
 * and finishes the activity; otherwise it shows a failure toast and leaves the picker open.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.music.app.free.player.R;

import fm.last.api.WSError;
import fm.last.api.b;

final class DownloadImageTask extends AsyncTask<Void, Void, Void> {
	private boolean success;

	final DownloadImageDialogListener parent;
	final ProgressDialog dialog;

	DownloadImageTask(final DownloadImageDialogListener parent,
			final ProgressDialog dialog) {
		this.parent = parent;
		this.dialog = dialog;
	}

	@Override
	protected final Void doInBackground(final Void[] params) {
		return downloadImage();
	}

	@Override
	protected final void onPostExecute(final Void result) {
		// Any exception from dismissing is swallowed, so the result toast and the finish call
		// still run.
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

		} catch (Exception ex) {
		}
		if (success) {
			parent.activity.setResult(Activity.RESULT_OK);
			Toast.makeText(parent.activity, R.string.Album_Cover_Auto_Success,
					Toast.LENGTH_LONG).show();
			parent.activity.finish();
		} else {
			Toast.makeText(parent.activity, R.string.image_set_image_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	private Void downloadImage() {
		try {
			String artist = parent.image.a;
			if (artist == null)
				artist = "";
			// On screens above medium density (160 dpi), running Ice Cream Sandwich or later, it
			// first requests a second image object built from the artist and the image's field b.
			// That object is saved only when its a("mega") is non-null. If the request throws, or
			// saving it fails, the code falls through to saving the original image.
			if (parent.activity.getResources().getDisplayMetrics().densityDpi > 160
					&& AppUtils.hasIceCreamSandwich) {
				b zoomImage = null;
				try {
					zoomImage = LastFmClientProvider.getClient().a(artist,
							parent.image.b);
				} catch (Exception | WSError ex) {
					zoomImage = null;
				}
				if (zoomImage != null && zoomImage.a("mega") != null) {
					success = AlbumArt.downloadArtFromLastFm(zoomImage,
							parent.activity.album, parent.activity);
					if (success)
						return null;
				}
			}
			success = AlbumArt.downloadArtFromLastFm(parent.image,
					parent.activity.album, parent.activity);
		} catch (Exception e) {
			// Any exception in the fallback path is reported as a failed save.
			success = false;
		}
		return null;
	}
}
