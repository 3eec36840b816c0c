/*
 * Fetches an image for each artist in the background and reports progress in SettingsActivity's
 * progress dialog. doInBackground walks all artists, updating progress, total and updatedCount,
 * and publishes each title. onProgressUpdate reads those fields on the main thread to redraw the
 * dialog. onPostExecute closes the dialog, notifies the activity and toasts the number of new
 * images.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

final class MetadataFetchTask extends AsyncTask<Object, String, Object> {
	/**
	 * These counters are written by the background loop and read by the main-thread callbacks.
	 */
	int updatedCount = 0;
	int total = 0;
	int progress = 0;
	final SettingsActivity activity;
	
	MetadataFetchTask(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(final Object[] params) {
		Artist[] artists = ArtistQuery.getArtists(activity);
		if (artists != null && artists.length > 0) {
			String[] str = new String[1];
			ImageLoader iml = new ImageLoader(activity,
					DefaultImages.getGridArtistImage(activity), false);
			total = artists.length;
			for (int i = 0; i < artists.length; i++) {
				new StringBuilder("Getting metadata for ").append(
						artists[i].title);
				// Checked before each artist, so a cancel takes effect at the next artist and
				// onPostExecute is not called.
				if (isCancelled()) {
					return null;
				}
				// One-based, so while the third of 20 artists is fetched the bar reads 3 of 20.
				progress = i + 1;
				str[0] = artists[i].title;
				publishProgress(new String[] { str[0] });
				if (iml.fetchImage(artists[i].title))
					updatedCount++;
			}
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		if (activity.progressDialog != null)
			activity.progressDialog.cancel();
		// RESULT_OK is set only when more than 10 images were updated; at 10 or fewer the activity
		// result is not changed here.
		if (updatedCount > 10) {
			activity.setResult(Activity.RESULT_OK);
		}
		activity.notifyArtistImagesChanged();
		Toast.makeText(
				activity,
				activity.getString(R.string.Artist_Image_X_new, String
						.valueOf(updatedCount)), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected final void onProgressUpdate(final String[] values) {
		String[] msg = values;
		if (activity.progressDialog != null) {
			activity.progressDialog.setMessage(msg[0] + "\n\n"
					+ activity.getString(R.string.Artist_Image_X_new,
							String.valueOf(updatedCount)));
			activity.progressDialog
					.setIndeterminate(false);
			activity.progressDialog.setMax(total);
			activity.progressDialog.setProgress(progress);
		}
	}
}
