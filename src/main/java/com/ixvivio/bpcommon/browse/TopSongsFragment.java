/*
 * Fragment listing the most-played songs. onActivityCreated wires the list view to an empty
 * adapter and then starts a SongLoadTask, which later fills that adapter and hides the progress
 * bar. A tap queues tracks starting at the tapped row, and a long press opens the item menu for
 * that song. While resumed, the fragment listens to the playback controller and redraws its rows
 * on one player state.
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
import com.ixvivio.bpcommon.adapter.TopSongListAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import java.util.ArrayList;

public final class TopSongsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener {

	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private AsyncTask loadTask;
	
	/** Adapter with a list of the top songs from the MostPlayedDatabase **/
	TopSongListAdapter adapter;
	
	/** ListView for the Adapter **/
	ListView listView;
	
	ProgressBar progressBar;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_toplist, container, false);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		this.progressBar = (ProgressBar) getView().findViewById(R.id.progress_songlistloading);
		// The adapter starts empty, so the list stays blank until SongLoadTask delivers songs.
		this.adapter = new TopSongListAdapter(getActivity(), new ArrayList<>(0));
		this.listView = (ListView) getView().findViewById(R.id.list_topsongs);
		this.listView.setAdapter(adapter);
		this.listView.setSmoothScrollbarEnabled(AppUtils.hasJellyBean);
		this.listView.setFastScrollEnabled(true);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnItemLongClickListener(this);
		// The spinner is made visible here only before Jelly Bean; otherwise it is left as
		// inflated.
		if(!AppUtils.hasJellyBean) {
			this.progressBar.setVisibility(View.VISIBLE);
		}
		// The load starts only after the views exist, because SongLoadTask writes into adapter,
		// listView and progressBar.
		this.loadTask = new SongLoadTask(this).execute((Void)null);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onDestroy() {
		// cancel(false) lets a running query finish, but AsyncTask then skips onPostExecute, so
		// the destroyed fragment's views are not touched.
		if(loadTask != null)
			loadTask.cancel(false);
		if(this.adapter != null)
			this.adapter.onSongsChanged();
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView av, View view, int index, long arg3) {
		// Queues the adapter's tracks starting at the tapped index.
		MediaUtils.queueTracksRange(getActivity(), adapter, index, 0);
	}

	@Override
	public final boolean onItemLongClick(AdapterView av, View view, final int index, long arg3) {
		if(this.adapter == null)
			return false;
	
		ItemMenu.show(adapter.getSong(index), getActivity());
		return true;
	}

	@Override
	public final void onPlayerStateChanged(int which) {
		// Only state code 1 triggers a redraw of the rows.
		if(which == 1 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public final void onResume() {
		// The listener is registered only while resumed, and onPause removes it, so no callbacks
		// reach a paused fragment.
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}
	
	@Override
	public final void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
}
