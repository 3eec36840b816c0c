/*
 * Loads the filtered artist list for AlbumGridFragment2 on a worker thread and, back on the UI
 * thread, hides the fragment's progress bar, puts the result into its adapter and scrolls to the
 * saved position. A failed query leaves albums null, which the grid shows as empty.
 */
package com.music.app.free.player.genre;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.music.app.free.player.adapters.GridItemAdapter;

final class AlbumLoadTask extends AsyncTask<Void, Void, Void>
{
	private Artist[] albums;
	final AlbumGridFragment2 fragment;
	
	AlbumLoadTask(final AlbumGridFragment2 albumGridFragment2) {
		fragment = albumGridFragment2;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return loadAlbums();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// The fragment is no longer attached to an activity, so none of its views are updated.
		if(fragment.getActivity() == null)
			return;
		
		
		// UI
		if(!AppUtils.hasJellyBean && fragment.progressBar != null) {
			// Mirrors the same Jelly Bean check that decided whether the bar was shown.
			fragment.progressBar.setVisibility(View.GONE);
		}
		
		if(fragment.adapter != null) {		
			GridItemAdapter gridAdapter = fragment.adapter;
			// A null result becomes an empty array so the adapter never holds null.
			gridAdapter.items = albums == null ? new Artist[0] : albums;
			gridAdapter.notifyDataSetChanged();
		}
		
		// Update top list position
		fragment.gridView.setSelection(AlbumGridFragment2.savedPosition);
		
	}
	
	private Void loadAlbums() {
		try { 
			albums = ArtistQuery.getArtistsFiltered(fragment.getActivity(), false);
		} catch(SQLiteException e) {
			// ignored, albums stay null
		} catch(Throwable e) {
			// Any other failure is logged, and albums also stays null.
			AppUtils.logException(e);
		}
		return null;
	}
}
