/*
 * Loads the album list for AlbumGridFragment on a worker thread, merged or not according to the
 * album merge setting, and hands it to that fragment's albumAdapter on the UI thread. It also
 * hides the fragment's loadingProgress and scrolls to AlbumGridFragment.savedScrollPosition when
 * that is not zero. Null-pointer and SQLite errors leave results null, which is passed to setItems
 * unchanged.
 */
package com.music.app.free.player.genre;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.view.View;

import com.ixvivio.bpcommon.util.AlbumHelper;

import java.util.List;

final class ItemLoadTask extends AsyncTask<Void, Void, Void>
{
	final AlbumGridFragment fragment;
	
	ItemLoadTask(final AlbumGridFragment albumGridFragment) {
		fragment = albumGridFragment;
	}
	
	private List results;
	
	@Override
	protected final Void doInBackground(Void... params) {
		return loadItems();
	}

	@Override
	protected final void onPostExecute(Void result) {
		if(fragment.getActivity() == null)
			return;
		
		
		// UI
		if(fragment.loadingProgress != null) {
			fragment.loadingProgress.setVisibility(View.GONE);
		}
		
		if(fragment.albumAdapter != null) {		
			fragment.albumAdapter.setItems(results);
		}
		
		// Update top list position
		if(AlbumGridFragment.savedScrollPosition != 0) {
			fragment.gridView.setSelection(AlbumGridFragment.savedScrollPosition);
		}
	}
	
	private Void loadItems() {
		try { 
			// Checked here as well because the fragment can lose its activity between execute and
			// this worker call.
			if (fragment.getActivity() != null) {
				results = AlbumHelper.getAlbums(fragment.getActivity(),
						AlbumHelper.isAlbumMergeEnabled(fragment.getActivity()));
			}
		} catch(NullPointerException e) {
			// ignored, results stay null
		} catch(SQLiteException e) {
			// ignored, results stay null
		}
		return null;
	}
}
