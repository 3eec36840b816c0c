/*
 * Background loader for ArtistSongsFragment: it queries the artist's songs off the main thread,
 * prepends Track.SHUFFLE_TRACK so row 0 becomes the play-all entry, and hands the list to the
 * fragment's adapter on the main thread.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;

import java.util.List;

final class ArtistSongsLoadTask extends AsyncTask<Void, Void, Void> {
	final ArtistSongsFragment fragment;
	private List songs;

	ArtistSongsLoadTask(final ArtistSongsFragment owner) {
		fragment = owner;
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		final FragmentActivity a = fragment.getActivity();

		// If the artist or activity is missing, songs stays null and onPostExecute passes null to
		// the adapter.
		if (fragment.artist != null && a != null) {
			songs = ArtistQuery.getArtistSongList(fragment.artist.id, fragment.getActivity());
			if (songs != null) {
				songs.add(0, Track.SHUFFLE_TRACK);
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		// A detached fragment or destroyed view receives nothing.
		if (fragment.getActivity() == null || fragment.getView() == null) {
			return;
		}

		if (AppUtils.hasIceCreamSandwich && fragment.scrollToTopPending) {
			fragment.scrollToTopPending = false;
			AppUtils.animateViewIn(fragment.listView, fragment.getActivity());
		}
		fragment.adapter.setSongs(songs);
		super.onPostExecute(result);
		if (fragment.progressBar != null)
			fragment.progressBar.setVisibility(View.GONE);
	}
}
