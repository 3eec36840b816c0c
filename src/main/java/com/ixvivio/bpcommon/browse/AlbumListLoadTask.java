/*
 * Loads AlbumListFragment's artist array off the UI thread with ArtistQuery's filtered query. On
 * the UI thread it then hides the progress bar, places the array in the existing adapter and
 * restores the saved scroll position.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.adapter.SongArrayAdapter;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.AppUtils;

final class AlbumListLoadTask extends AsyncTask<Void, Void, Void>	{
	final AlbumListFragment owner;

	private Artist[] albums;
	AlbumListLoadTask(AlbumListFragment fragment) {
		super();
		this.owner = fragment;
	}
	@Override
	protected final void onPreExecute() { }
	@Override
	protected final Void doInBackground(Void... params) {		
		return loadAlbums();
	}				
	
	@Override
	protected final void onProgressUpdate(final Void[] values) {}

	@Override
	protected final void onPostExecute(Void result) {
		// All UI work is skipped once the fragment is no longer attached to an activity.
		if(owner.getActivity() != null) {	
			if(owner.progressBar != null) {
				owner.progressBar.setVisibility(View.GONE);
				owner.progressBar = null;
			}
			SongArrayAdapter listAdapter = owner.adapter;
			// A failed query leaves albums null, which is turned into an empty array so the
			// adapter is always given an array.
			listAdapter.tracks = albums == null ? new Artist[0] : albums;
			listAdapter.notifyDataSetChanged();
			owner.listView.setSelectionFromTop(AlbumListFragment.savedPosition, AlbumListFragment.savedOffset);
		}
	}
	
	private Void loadAlbums() {
	 try {					
		 // The result is delivered through the albums field, not the return value; any error is
		 // logged and swallowed.
		 albums = ArtistQuery.getArtistsFiltered(owner.getActivity(), true);
	 } catch (Throwable e) {
		 AppUtils.logException(e);
	 }
	 return null;
	}
}
