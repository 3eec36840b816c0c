/*
 * Shows the album grid. On creation it reuses a non-empty adapter; otherwise it fills a new one
 * from the shared art cache or, when that cache holds too little, shows a progress bar and starts
 * an ItemLoadTask on the app thread pool. Taps open the album dialog and long presses open the
 * item menu, both chosen by grid position. The first visible position is kept in a static field on
 * pause and reapplied on the next creation, and the load task is cancelled on destroy.
 */
package com.music.app.free.player.genre;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.adapter.AlbumGridAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.music.app.free.player.R;

/** Fragment responsible for managing list of albums. */
public final class AlbumGridFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_grid, container, false);
	}
	
	// References to views on the screen
	AlbumGridAdapter albumAdapter;
	GridView gridView;
	ProgressBar loadingProgress;
	/**
	 * Held only so onDestroy can cancel the load; it stays null when the adapter was reused or
	 * filled from the cache.
	 */
	private AsyncTask loadTask;
	
	/**
	 * Static, so the position outlives this fragment instance and is shared by every
	 * AlbumGridFragment in the process.
	 */
	static int savedScrollPosition = 0;
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		gridView = (GridView) getView().findViewById(R.id.gridview_album);
		if(albumAdapter == null || albumAdapter.isEmpty()){
			albumAdapter = new AlbumGridAdapter(getActivity());
			// A cache of zero or one entries counts as missing and leads to a fresh load.
			if(MediaUtils.artCacheRef != null
					&& MediaUtils.artCacheRef.get() != null
					&& MediaUtils.artCacheRef.get().size() > 1){
				albumAdapter.setItems(MediaUtils.artCacheRef.get());
			} else {
				loadingProgress = (ProgressBar) getView().findViewById(R.id.progress_albumgridloading);
				if(loadingProgress != null) loadingProgress.setVisibility(View.VISIBLE);
				if (AppUtils.hasJellyBean) {
					loadTask = new ItemLoadTask(this).executeOnExecutor(AppUtils.threadPool, new Void[]{null});
				} else {
					loadTask = new ItemLoadTask(this).execute(new Void[]{null});
				}
			}
		}
		gridView.setAdapter(albumAdapter);
		gridView.setSelection(savedScrollPosition);
		gridView.setSmoothScrollbarEnabled(false);
		gridView.setScrollbarFadingEnabled(true);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int position,	long arg3) {
		Navigator.showAlbumDialog(albumAdapter.getAlbum(position),
				getActivity());
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
		ItemMenu.showMenu(albumAdapter.getAlbum(position), getActivity());
		return true;
	}

	@Override
	public final void onDestroy() {
		// cancel(false) lets a running background step finish but keeps its result from reaching
		// onPostExecute.
		if(loadTask != null) loadTask.cancel(false);
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		try {
			savedScrollPosition = gridView.getFirstVisiblePosition();
		} catch (Throwable e) {
		}
		super.onPause();
	}
}
