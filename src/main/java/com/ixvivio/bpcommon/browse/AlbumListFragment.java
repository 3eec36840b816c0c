/*
 * Lists artists from the media library in a ListView. On activity creation it reuses the artist
 * array cached softly in MediaUtils when that array is still reachable. Otherwise it shows a
 * progress bar and starts an AlbumListLoadTask, which fills the adapter later. The scroll position
 * lives in static fields, is saved in onPause, and is restored both here and when loading
 * finishes, so a recreated fragment reopens at the same spot.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.adapter.SongArrayAdapter;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;

public final class AlbumListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {	
	/**
	 * Shared by every instance: savedPosition is the index of the first visible row and
	 * savedOffset is that row's top in pixels.
	 */
	static int savedPosition = 0, savedOffset = 0;

	ListView listView;
	SongArrayAdapter adapter;

	private AsyncTask loadTask;
	ProgressBar progressBar;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_albums, container, false);
		return root;
	}	
	 
	@SuppressLint("NewApi")
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView) getView().findViewById(R.id.list_albums);
		listView.setSmoothScrollbarEnabled(AppUtils.hasJellyBean);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// The adapter is rebuilt only when it is missing or empty, so a retained adapter that
		// holds data is reused without a new query.
		if(adapter == null || adapter.isEmpty()) {
			SoftReference<Artist[]> queueCacheRef = MediaUtils.queueCacheRef;
			if (queueCacheRef != null && queueCacheRef.get() != null) {
				adapter = new SongArrayAdapter(getActivity(), queueCacheRef.get());
			} else {
				adapter = new SongArrayAdapter(getActivity(), (Artist[]) null);
				progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
				if(progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				if(AppUtils.hasIceCreamSandwich) {
					// On Ice Cream Sandwich and later, the task runs on the shared AppUtils thread
					// pool; older versions use plain execute().
					loadTask = new AlbumListLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void[]) null);
				} else {
					loadTask = new AlbumListLoadTask(this).execute((Void[]) null);
				}
			}
		}
		listView.setAdapter(adapter);		
		listView.setSelectionFromTop(savedPosition, savedOffset);
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public final void onDestroy() {
		if(loadTask != null) {
			// cancel(false) lets a running query finish, but AsyncTask then skips onPostExecute,
			// so a destroyed fragment's views are not touched.
			loadTask.cancel(false);
		}
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		try {
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// Keeping the first child's top offset restores partial scrolling; with no children
			// the offset becomes 0.
			savedOffset = (v == null) ? 0 : v.getTop();
		} catch(Throwable e) { }
		super.onPause();
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {		
		if(adapter != null) {	
			// The position indexes the adapter's tracks array directly, so it must match the order
			// in which the list shows the rows.
			Navigator.openArtist(adapter.tracks[position], getActivity());
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
		if(adapter != null) {			
			ItemMenu.showArtistMenu(adapter.tracks[position], getActivity());
			return true;
		}
		return false;
	}
}
