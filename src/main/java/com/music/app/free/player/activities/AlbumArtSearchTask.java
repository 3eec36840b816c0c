/*
 * Runs an album-art search off the UI thread and shows the outcome in the picker activity it was
 * created with. fetchAlbumArt queries the client with the search term, stores the result array and
 * flags, then calls publishProgress once. onProgressUpdate then runs on the UI thread, fades out
 * the progress bar and shows either a new list adapter or an error or no-result message.
 * onPostExecute does nothing, so that single progress update is the only UI work.
 */
package com.music.app.free.player.activities;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;

import com.ixvivio.bpcommon.adapter.LastFmAlbumAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.music.app.free.player.R;

import fm.last.api.WSError;

import java.io.IOException;

final class AlbumArtSearchTask extends AsyncTask<Void, Void, Void> {
	private boolean found = false, networkError = false;
	private String searchTerm;
	private fm.last.api.b[] results;
	
	final AlbumArtPickerActivity activity;
	
	@Override
	protected final Void doInBackground(Void... params) {
		return fetchAlbumArt();
	}
	
	@Override
	protected final void onProgressUpdate(Void... progress) {
		if (activity.progressBar != null) {
			activity.progressBar.setVisibility(View.GONE);
			activity.progressBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.progress_fadeout));
		}
		
		// A successful query that returns a null or empty array falls to the last branch, since
		// networkError stays false, and shows the no-result message for searchTerm.
		if (found && results != null && results.length > 0) {
			activity.adapter = new LastFmAlbumAdapter(activity, results);
			activity.listView.setAdapter(activity.adapter);
			
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300);
			activity.listView.startAnimation(fadeIn);
		} else if (networkError) {
			activity.infoText.setText(R.string.error_contact_image_service);
		} else {
			activity.infoText.setText(activity.getString(R.string.No_Result_Found_For_X, searchTerm));
		}
	}

	@Override
	protected final void onPostExecute(Void result) {
		
	}
	
	public AlbumArtSearchTask(AlbumArtPickerActivity albumArtPickerActivity, String name) {
		activity = albumArtPickerActivity;
		searchTerm = name;
	}

	/** Queries the last.fm web service for album art matching the search term. */
	private Void fetchAlbumArt() {
		try	{
			long s = System.currentTimeMillis();
			results = LastFmClientProvider.getClient().a(searchTerm);
			found = true;
			publishProgress((Void) null);
			
			// After a fast query the thread sleeps until 250 ms from the start. A 100 ms query
			// sleeps 150 ms, while a 245 ms query leaves a 5 ms gap, which is not above 10, so it
			// does not sleep.
			long timer = System.currentTimeMillis() - s;
			if (timer < 250L
					&& 250L - timer > 10) {
				try {
					// Keep the task running for at least 250 ms.
					Thread.sleep(250L - timer);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException e) {
			found = false;
			publishProgress((Void) null);
			networkError = true;
			
		} catch (WSError e) {
			found = false;
			publishProgress((Void) null);
			
		} catch (OutOfMemoryError e) {
			found = false;
			publishProgress((Void) null);
			
		} catch (Throwable e) {
			AppUtils.logException(e);
			found = false;
			publishProgress((Void) null);
		}
		return null;
	}
}
