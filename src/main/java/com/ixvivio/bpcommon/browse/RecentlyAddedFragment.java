/*
 * Shows the most recently added tracks in a list whose first row plays every track and whose other
 * rows queue a single one. Loading happens in RecentlyAddedLoadTask, which fills the adapter and
 * hides the progress bar. The fragment starts that task from onActivityCreated, and again when the
 * "more" footer is tapped. Tapping the footer sets the static showAll flag, which raises the track
 * limit. While resumed, the fragment listens to PlaybackController and redraws on player state
 * code 1.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import java.util.ArrayList;

/**
 * Fragment controlling list with most Recently Added Tracks
 */
public final class RecentlyAddedFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PlayerStateListener {
	
	SongListAdapter adapter;
	private final String tag = "RecentlyAddedFragment";
	private AsyncTask loadTask;
	ProgressBar loadingBar;
	private TextView footerView;
	ListView listView;
	/**
	 * Static, so once the footer has been tapped the larger limit stays in force for every later
	 * instance in the process. While it is false, a footer offers to load more.
	 */
	static boolean showAll = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_albums, container,
				false);
		return contentView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// A load starts only when there is no adapter yet or it holds nothing; a retained, filled
		// adapter is reused as-is.
		if (adapter == null || adapter.isEmpty()) {
			loadingBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
			if (!AppUtils.hasJellyBean) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			// An empty placeholder adapter is set right away, so the list has something to bind
			// until the task calls setSongs.
			adapter = new SongListAdapter(getActivity(), new ArrayList(0));
			reloadTracks();
		}

		listView = (ListView) getView().findViewById(R.id.list_albums);
		// The footer is added before setAdapter because, on older platform versions, ListView
		// accepts footers only before an adapter is set.
		if (!showAll) {
			footerView = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.listitem_footersmall, null);
			footerView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(32, getActivity())));
			footerView.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
			footerView.setText(R.string.settings_more);
			footerView.setOnClickListener(this);
			listView.addFooterView(footerView);
		}

		listView.setAdapter(adapter);
		listView.setSmoothScrollbarEnabled(AppUtils.hasJellyBean);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	private void reloadTracks() {
		// cancel(false) lets a running doInBackground finish but suppresses its onPostExecute. A
		// stale, smaller result therefore cannot overwrite the one being loaded now.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new RecentlyAddedLoadTask(this).execute((Void[]) null);
	
	}

	@Override
	public final void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (adapter != null) {
			adapter.onSongsChanged();
		}
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Row 0 is the Track.SHUFFLE_TRACK entry the load task inserts at the head; it plays the
		// whole adapter, while any other row queues only that one track.
		if(position == 0) {
			MediaUtils.playAllTracks(getActivity(), adapter, true);
		}
		else {
			MediaUtils.queueTracksRange(getActivity(), adapter, position, 1);
		}
		
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id)
	{
		boolean handled = false;
		// Row 0 gets no item menu; returning false leaves that long press unhandled.
		if (adapter != null && position != 0)
		{
			Track track = adapter.getSong(position);
			ItemMenu.show(track, getActivity());
			handled = true;
		}
		return handled;
	}

	@Override
	public final void onPlayerStateChanged(int code) {
		// Only state code 1 triggers a redraw; other codes are ignored.
		if (code == 1) {
			if (this.adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}	
	}

	@Override
	public final void onResume() {
		// Registering in onResume and removing in onPause keeps the fragment out of the
		// controller's listeners while it is not in the foreground.
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}
	
	@Override
	public final void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public final void onClick(View v) {
		if (v == footerView) {
			// showAll must be set before reloadTracks, because the load task reads it to choose
			// between 300 and 45 tracks.
			showAll = true;
			reloadTracks();
			try {
			// A failure removing the footer is only logged, so the reload already started goes on.
			this.listView.removeFooterView(footerView);
			}
			catch (Throwable e) {
				AppUtils.logException(e);
			}
		}
		
	}

}
