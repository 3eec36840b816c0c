/*
 * Fetches AlbumsFragment's album list off the UI thread through AlbumHelper, following the
 * album-merge setting. On the UI thread it then hides the fragment's progress bar and hands the
 * list to its album adapter.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;

import java.util.List;

final class ArtistListLoadTask extends AsyncTask<Object, Object, Object> {
	final AlbumsFragment owner;

	private List artistList;

	private Context context;

	public ArtistListLoadTask(AlbumsFragment fragment, final Context context) {
		super();
		this.owner = fragment;
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadData();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (owner.getActivity() != null) {
			if(owner.progressBar != null) {
				owner.progressBar.setVisibility(View.GONE); 
				owner.progressBar = null;
			}
			// If loading threw, artistList is still null and setSongs receives null.
			owner.albumAdapter.setSongs(artistList);
		}
	}

	private Void loadData() {
		try {
			// The two branches differ only in the extra true argument passed to getAlbums when
			// AppUtils.isEnabled is false.
			if(AppUtils.isEnabled) {
				artistList = AlbumHelper.getAlbums(context, AlbumHelper.isAlbumMergeEnabled(context));
			} else {
				artistList = AlbumHelper.getAlbums(context, true, AlbumHelper.isAlbumMergeEnabled(context));	
			}
		} catch (Exception e) {
		}
		return null;
	}
}
