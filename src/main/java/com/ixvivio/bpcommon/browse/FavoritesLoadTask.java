/*
 * Reads the favourite tracks with PlaylistManager on a background thread and puts the shared
 * shuffle entry in front. On the UI thread it then gives the list to FavoritesFragment's adapter
 * and hides the spinner. It shows a no-tracks message when the adapter ends up empty.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.List;

/**
 * Loads the favourite tracks off the UI thread and hands them to the fragment's adapter.
 */
final class FavoritesLoadTask extends AsyncTask<Void, Void, Void> {
	final FavoritesFragment fragment;
	private List tracks;

	FavoritesLoadTask(FavoritesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		tracks = PlaylistManager.getFavoriteSongs(fragment.getActivity());
		// The shuffle entry goes first, matching the row-0 checks in the fragment.
		if (tracks != null && !tracks.isEmpty()) {
			// An empty result gets no shuffle entry, which leaves the adapter empty so the
			// no-tracks message is shown.
			tracks.add(0, Track.SHUFFLE_TRACK);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Skipped when the fragment has lost its activity.
		if (fragment.getActivity() == null || fragment.isDetached()) {
			return;
		}
		fragment.adapter.setSongs(tracks);
		if (fragment.loadingBar != null) {
			fragment.loadingBar.setVisibility(View.GONE);
		}
		if (fragment.adapter.isEmpty() && fragment.getView() != null) {
			TextView info = (TextView) fragment.getView().findViewById(R.id.tv_albums_info);
			info.setVisibility(View.VISIBLE);
			info.setText(R.string.No_Tracks_found);
			info.setTypeface(TypefaceManager.getRegularTypeface(fragment.getActivity()));
		}
	}
}
