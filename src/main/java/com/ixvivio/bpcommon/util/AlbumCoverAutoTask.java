/*
 * Downloads cover art for one album on a background thread through AlbumArt.downloadAlbumArt. The
 * outcome is stored in a field rather than returned. onPostExecute then runs on the UI thread: it
 * closes the progress dialog and shows either a success toast with a reload, or a failure toast.
 * Any exception during the download counts as failure.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Album;
import com.music.app.free.player.R;

/** Task to Download Album Cover Art */
public final class AlbumCoverAutoTask extends AsyncTask<Object, Object, Object>{
	/**
	 * Written by fetchCover on the worker thread and read in onPostExecute. The AsyncTask result
	 * itself is always null.
	 */
	private boolean success;
	final Album album;
	final Activity activity;
	final ProgressDialog progressDialog;
	
	public AlbumCoverAutoTask(Album album, Activity activity, ProgressDialog pd) {
		super();
		this.album = album;
		this.activity = activity;
		this.progressDialog = pd;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchCover();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (progressDialog != null) {
			// Any exception from cancelling the progress dialog is ignored, so the toast still
			// shows.
			try { progressDialog.cancel(); } catch (Exception ex) {}
		}
		if (success) {
			Toast.makeText(activity,
					R.string.Album_Cover_Auto_Success,
					Toast.LENGTH_SHORT).show();
			// The activity is reloaded or given a result only when the download succeeded.
			NavigationUtils.reloadOrSetResult(activity);
		} else {
			Toast.makeText(activity,
					R.string.Album_Cover_Auto_Failed,
					Toast.LENGTH_SHORT).show();
		}
	}
	private final Void fetchCover() {
		try {
			success = AlbumArt.downloadAlbumArt(album, activity);
		} catch (Exception e) {
			success = false;
		}
		return null;
	}
}
