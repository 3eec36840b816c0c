/*
 * Shows the songs of the artist passed in the arguments under "Artist", with an extra first row
 * that plays everything. onActivityCreated creates a SongListAdapter once and starts an
 * ArtistSongsLoadTask, which fills it off the main thread and puts Track.SHUFFLE_TRACK at index 0.
 * The adapter outlives view recreation, so a new view reuses it without reloading. Row taps, long
 * presses and the overflow button are handled here, and a chosen sort order reloads the list
 * through SortMenuItemListener or SortDialogClickListener.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

public final class ArtistSongsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PlayerStateListener, OverflowClickListener {
	private AsyncTask loadTask;

	Artist artist;
	SongListAdapter adapter;
	/**
	 * Set by SortMenuItemListener and cleared by ArtistSongsLoadTask once it animates the list in;
	 * onActivityCreated resets it so a recreated view does not animate.
	 */
	boolean scrollToTopPending;

	ListView listView;
	ProgressBar progressBar;

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_artistsongs, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView) getView().findViewById(R.id.list_songs);
		artist = (Artist) getArguments().getSerializable("Artist");
		// With no artist there is nothing to load, so the host activity is closed; super is still
		// called because the fragment lifecycle requires it.
		if (artist == null) {
			getActivity().finish();
			super.onActivityCreated(savedInstanceState);
			return;
		}

		progressBar = (ProgressBar) getView().findViewById(
				R.id.progress_songlistloading);
		// Only the first creation queries songs; a later view reuses the kept adapter, hides the
		// spinner and reattaches this fragment as the overflow listener.
		if (adapter == null) {
			// Create new adapter
			adapter = new SongListAdapter(getActivity(), null, this);
			loadSongs();
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			adapter.setOverflowListener(this);
		}
		scrollToTopPending = false;

		listView.setAdapter(adapter);
		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void reload() {
		loadSongs();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void loadSongs() {
		// cancel(false) does not interrupt a running query, but a cancelled AsyncTask never
		// reaches onPostExecute, so an older result cannot overwrite a newer one.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (AppUtils.hasIceCreamSandwich) {
			loadTask = new ArtistSongsLoadTask(this).executeOnExecutor(
					AppUtils.threadPool, (Void) null);
		} else {
			loadTask = new ArtistSongsLoadTask(this).execute((Void) null);
		}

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
		// Row 0 is the shuffle entry the load task inserts; when playAllTracks succeeds the host
		// is closed unless it is a BaseNowPlayingActivity. Any other row queues just that track,
		// e.g. row 5 queues one track from position 5.
		if (position == 0) {
			if (MediaUtils.playAllTracks(getActivity(), adapter, true)) {
				if (!(getActivity() instanceof BaseNowPlayingActivity))
					getActivity().finish();
			}
		} else {
			MediaUtils.queueTracksRange(getActivity(), adapter, position, 1);
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView arg0, View arg1,
			int position, long arg3) {
		// Returning false for the shuffle row leaves the long press unhandled, so that row gets no
		// item menu.
		if (position == 0) {
			return false;
		}

		ItemMenu.show(adapter.getSong(position), getActivity());
		return true;
	}

	@Override
	public final void onPlayerStateChanged(int aCode) {
		switch (aCode) {
		case 1:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public final void onResume() {
		// Refreshing here picks up changes made while paused; the listener is added here and
		// removed in onPause, so no callbacks arrive while paused.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}

	@Override
	public final void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public final void onOverflowClick(View v) {
		if (getActivity() == null) {
			return;
		}
		// The first 11 options become entries in array order: a PopupMenu anchored to the tapped
		// view from Ice Cream Sandwich on, a cancelable list dialog before that, where any
		// exception from show is swallowed.
		SortOption[] sortingOptions = SortOrders.getAlbumSortOptions();
		if (AppUtils.hasIceCreamSandwich) {
			PopupMenu popupMenu = new PopupMenu(getActivity(), v);
			Menu menu = popupMenu.getMenu();
			for (int i = 0; i < 11; i++) {
				SortOption option = sortingOptions[i];
				MenuItem item = menu.add(option.labelResId);
				item.setOnMenuItemClickListener(new SortMenuItemListener(this, option));
			}
			popupMenu.show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.Sort);
		List<String> sortingOptionStrings = new ArrayList<String>(11);
		for (int i = 0; i < 11; i++) {
			SortOption option = sortingOptions[i];
			sortingOptionStrings.add(getString(option.labelResId));
		}
		ListAdapter listAdapter = new StringListAdapter(getActivity(), sortingOptionStrings);
		builder.setAdapter(listAdapter, new SortDialogClickListener(this, sortingOptions));
		builder.setCancelable(true);
		try {
			builder.show();
		} catch (Exception e) {
		}
	}
}
