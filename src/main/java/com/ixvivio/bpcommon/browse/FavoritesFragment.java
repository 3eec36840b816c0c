/*
 * Shows the favourites playlist as a list, filled by FavoritesLoadTask on the app thread pool. Row
 * 0 holds the shuffle entry that the task inserts. Between onResume and onPause the fragment stays
 * registered with PlaybackController, so track changes repaint the rows. It cancels the pending
 * load in onDestroy. The adapter and loadingBar fields are shared with the task, which fills and
 * hides them in onPostExecute.
 */
package com.ixvivio.bpcommon.browse;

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
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import java.util.ArrayList;

/**
 * Lists the tracks of the favourites playlist. Row 0 shuffles them all; a track plays the list
 * from there; a long press opens the track's menu.
 */
public final class FavoritesFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener {
	SongListAdapter adapter;
	ListView listView;
	ProgressBar loadingBar;
	private AsyncTask loadTask;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// A filled adapter is kept when the view is recreated.
		if (adapter == null || adapter.isEmpty()) {
			// The spinner is looked up only when a load starts. Before Jelly Bean it is shown
			// here, and the task hides it when done.
			loadingBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
			if (!AppUtils.hasJellyBean) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			adapter = new SongListAdapter(getActivity(), new ArrayList(0));
			loadTask = new FavoritesLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void) null);
		}
		// The list view is fetched every time, because the view hierarchy is new even when the
		// adapter is kept.
		listView = (ListView) getView().findViewById(R.id.list_albums);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		if (loadTask != null) {
			// cancel(false) does not interrupt the background work, but AsyncTask then skips
			// onPostExecute, so the task does not touch a destroyed fragment.
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Row 0 is the shuffle entry the load task puts first.
		if (position == 0) {
			MediaUtils.playAllTracks(getActivity(), adapter, true);
		} else {
			MediaUtils.queueTracksRange(getActivity(), adapter, position, 1);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (position == 0) {
			// Returning false leaves a long press on the shuffle row unhandled, so no menu opens.
			return false;
		}
		ItemMenu.show(adapter.getSong(position), getActivity());
		return true;
	}

	@Override
	public final void onPlayerStateChanged(int event) {
		// A new track moves the highlight.
		if (event == 1 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onResume() {
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}

	@Override
	public final void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
}
