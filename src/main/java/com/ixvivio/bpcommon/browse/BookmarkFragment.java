/*
 * Shows either a search for choosing a bookmark or the songs of the saved bookmark, decided by the
 * "bookmark_id" and "bookmark_type" preferences, where -1 in either means none is set. In search
 * mode a SearchAdapter filters as BookmarkSearchWatcher reports typing, and
 * BookmarkItemClickListener saves the picked item. In bookmark mode a SongListAdapter shows the
 * tracks above a "Remove bookmark" footer, filled from the soft-referenced list in
 * MediaUtils.genericCacheRef when it holds songs, or else by BookmarkLoadTask, which also fills
 * that cache. Saving or removing a bookmark calls reloadUI on a BaseNowPlayingActivity host.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.SearchAdapter;
import com.ixvivio.bpcommon.adapter.SearchOptions;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PlayerStateListener {
	private AsyncTask loadTask;
	/**
	 * Kept across view recreation so the footer is reused rather than rebuilt.
	 */
	View footerView;
	
	SongListAdapter adapter;
	/**
	 * Shared display settings for every SearchAdapter this class creates; the static block runs
	 * once when the class loads.
	 */
	private static SearchOptions defaultOptions;
	static {
		defaultOptions = new SearchOptions();
		defaultOptions.showArtist = true;
		defaultOptions.showOverflow = true;
		defaultOptions.showTrackNumber = false;
		defaultOptions.showAlbumArt = true;
		defaultOptions.showAlbum =false;
		defaultOptions.showDuration = true;
	}
	SearchAdapter searchAdapter;
	ProgressBar progressBar;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bookmark, container, false);
	}
	
	public final int getBookmarkId() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bookmark_id", -1);
	}

	public final int getBookmarkType() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bookmark_type", -1);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		ListView listView = (ListView) getView().findViewById(R.id.list_songs);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_songlistloading);
		
		EditText searchField = (EditText) getView().findViewById(R.id.tv_bookmark_search);
		searchField.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
		
		// Either value at -1 means no bookmark, so the search field is shown instead of a track
		// list.
		if (getBookmarkId() == -1 || getBookmarkType() == -1) {

			// The cache is cleared so songs of an earlier bookmark are not shown once a new one is
			// picked.
			if (MediaUtils.genericCacheRef != null)
				MediaUtils.genericCacheRef.clear();
			
			searchField.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			if (footerView != null) 
				listView.removeFooterView(footerView);
			
			searchAdapter = new SearchAdapter(getActivity(), null, listView, defaultOptions);
			searchField.addTextChangedListener(new BookmarkSearchWatcher(this));
			// Runs the first search with whatever text the field already holds.
			searchAdapter.search(searchField.getText().toString());
			listView.setAdapter(searchAdapter);
	
			listView.setOnItemClickListener(new BookmarkItemClickListener(this));
			listView.setOnItemLongClickListener(new BookmarkItemLongClickListener(this));
			
		} else {
			searchField.setVisibility(View.GONE);

			
			// The previous adapter, if any, is told its songs changed before a fresh empty one
			// replaces it.
			if (adapter != null)
				adapter.onSongsChanged();
			adapter = new SongListAdapter(getActivity(), new ArrayList(0));
			if (footerView == null) {
				TextView footer = new TextView(getActivity());
				footer.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
				footer.setGravity(Gravity.CENTER);
				footer.setText("Remove bookmark");
				footer.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_controllerbuttons));
				footer.setTextSize(18.0f);
				footer.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				footerView = footer;
			}

			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView(footerView);
			

			listView.setAdapter(adapter);
		
			// A cached, non-empty list skips the query entirely; the footer becomes clickable
			// here, or on the load path only when BookmarkLoadTask finishes.
			if (MediaUtils.genericCacheRef != null && MediaUtils.genericCacheRef.get() != null && !((List) MediaUtils.genericCacheRef.get()).isEmpty()) {
				adapter.setSongs((List) MediaUtils.genericCacheRef.get());
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				footerView.setOnClickListener(new BookmarkRemoveListener(this));

			} else {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// The task's onPostExecute hides the spinner and decides whether the bookmark
				// still has tracks.
				loadTask = new BookmarkLoadTask(this).execute((Void) null);
			}
		}

		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		
		listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_start));

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (adapter != null) {
			adapter.onSongsChanged();
		}
	}
	
	@Override
	public final void onItemClick(AdapterView arg0, View arg1, int position,
			long arg3) {
		// Row 0 is the shuffle entry BookmarkLoadTask inserts and plays all tracks; any other row
		// queues only the tapped track.
		if (position == 0)
		{
			MediaUtils.playAllTracks(getActivity(), adapter, true);
		}
		else {
			MediaUtils.queueTracksRange(getActivity(), adapter, position, 1);
		}
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView arg0, View arg1,
			int position, long arg3) {
		// No menu for the shuffle row or before an adapter exists.
		if (adapter != null && position != 0) {
			ItemMenu.show(adapter.getSong(position), getActivity());
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public final void onPlayerStateChanged(int aCode) {
		switch (aCode) {
		case 1:
			// Only code 1 redraws; in search mode adapter may be null.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public final void onResume() {
		// Registered only while resumed; onPause removes it.
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}
	
	@Override
	public final void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
}
