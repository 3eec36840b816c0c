/*
 * Loads the album list off the main thread and hands it to the album art activity's adapter.
 * onPreExecute shows the activity's loading progress view and doInBackground fills the albums
 * field. onPostExecute then hides the progress view, calls onLoadComplete and passes the list to
 * the adapter.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;

import java.util.List;

final class AlbumListLoadTask extends AsyncTask<Void, Void, Void> {

	final AlbumArtActivity activity;
	private Context context;
	private List <Album> albums;
	
	@Override
	protected final Void doInBackground(Void... params) {
		return loadAlbums();		
	}

	@Override
	protected final void onPostExecute(Void result) {
		if (activity.loadingProgress != null) {
			activity.loadingProgress.setVisibility(View.GONE);
			// onLoadComplete is only called when the activity has a progress view.
			AlbumArtActivity.onLoadComplete(activity);
		}
		// If loading threw an exception, albums is still null here, and the adapter receives that
		// null.
		activity.adapter.setSongs(albums);
		
	}
	
	public AlbumListLoadTask(AlbumArtActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected final void onPreExecute() {
		if (activity.loadingProgress != null)
			activity.loadingProgress.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}
	
	private Void loadAlbums() {
		try {
			// The flag chooses between the two getAlbums overloads; both pass the album-merge
			// preference.
			if (AppUtils.isEnabled) {
				albums = AlbumHelper.getAlbums(context, AlbumHelper.isAlbumMergeEnabled(context));
			} else {
				albums = AlbumHelper.getAlbums(context, true, AlbumHelper.isAlbumMergeEnabled(context));
			}						
		} catch (Exception e) {
			AppUtils.reportError();
		}
		
		return null;
	}
}
