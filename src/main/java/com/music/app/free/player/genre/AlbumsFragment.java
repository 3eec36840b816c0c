/*
 * Fragment that lists genres in a ListView through a GenreAdapter. It fills the adapter from
 * MediaUtils.folderCacheRef when that holds more than one genre, and otherwise starts
 * AlbumLoadTask2 in the background. The scroll position lives in static fields: onPause writes
 * them, and both onActivityCreated and the load task read them, so the position outlives a
 * recreated fragment. A tap opens GenreActivity for the chosen genre, and a long press opens its
 * item menu.
 */
package com.music.app.free.player.genre;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.adapter.GenreAdapter;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class AlbumsFragment extends Fragment implements
		android.widget.AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemLongClickListener {
	GenreAdapter adapter;
	ListView listView;
	private AsyncTask loadTask;
	/**
	 * Static, so every instance of this fragment shares it. It holds the index of the first
	 * visible row.
	 */
	static int savedPosition = 0;
	/**
	 * Pixel offset of the first visible row's top edge, used together with savedPosition in
	 * setSelectionFromTop.
	 */
	static int savedOffset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView) getView().findViewById(R.id.list_albums);
		
		
		// The default depends on the platform: "Big List" when hasJellyBean is set, "Small List"
		// otherwise. Any stored value other than "Big List" gives the small layout.
		String viewstyle = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("genre_viewtype", AppUtils.hasJellyBean ? "Big List" : "Small List");
		boolean big = viewstyle.equals("Big List") ? true : false;

		// An adapter that already holds items is kept without a reload. A null or empty adapter is
		// rebuilt.
		if (adapter == null || adapter.isEmpty()) {
			// Layout mode for GenreAdapter: 2 for the big list, 1 for the small one.
			adapter = new GenreAdapter(getActivity(), big ? 2 : 1);

			// Load from cache
			if (MediaUtils.folderCacheRef != null && MediaUtils.folderCacheRef.get() != null
					&& ((Genre[]) MediaUtils.folderCacheRef.get()).length > 1) {
				// Reached only when the cached array has two or more entries. A cache with zero or
				// one genre falls through to the background load.
				adapter.setGenres((Genre[]) MediaUtils.folderCacheRef.get());
			} else {
				// Load asynchronously
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
				if (progress != null)
					progress.setVisibility(View.VISIBLE);

				// Runs on the shared AppUtils.threadPool when hasIceCreamSandwich is set, and with
				// plain execute otherwise. The task is kept so onDestroy can cancel it.
				if (AppUtils.hasIceCreamSandwich) {
					loadTask = new AlbumLoadTask2(this)
							.executeOnExecutor(AppUtils.threadPool, (Void) null);
				} else {
					loadTask = new AlbumLoadTask2(this).execute((Void) null);
				}

			}
		}

		// Fast scroll is enabled only for the small list.
		if (!big)
			listView.setFastScrollEnabled(true);
		listView.setAdapter(adapter);
		listView.setSmoothScrollbarEnabled(AppUtils.hasJellyBeanMr2);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Restores the position from the last onPause. If data is still loading, AlbumLoadTask2
		// applies it again after filling the adapter.
		listView.setSelectionFromTop(savedPosition, savedOffset);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		try {
			// Any throwable while reading the list is swallowed, so super.onPause always runs.
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			// With no child row the offset falls back to 0.
			savedOffset = (v == null) ? 0 : v.getTop();
		} catch (Throwable t) {
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (loadTask != null)
			loadTask.cancel(true);

		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Genre soundPackItem = adapter.getGenre(position);
		ItemMenu.showItemMenu(soundPackItem, getActivity());

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Genre genre = adapter.getGenre(position);
		final FragmentActivity parentActivity = getActivity();
		if (parentActivity != null) {
			// A null genre at the tapped position cancels any showing croutons and shows an alert
			// instead of opening the genre screen.
			if (genre == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(parentActivity, R.string.Genre_not_found, Style.ALERT);
			} else {
				// The genre travels as the "Genre" extra, and request code 422 tags the result
				// returned to the activity.
				Intent intent = new Intent(parentActivity, GenreActivity.class);
				intent.putExtra("Genre", genre);
				parentActivity.startActivityForResult(intent, 422);
				parentActivity.overridePendingTransition(R.anim.text_slide_left2, 0);
			}

		}
	}

}
