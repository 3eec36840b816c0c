/*
 * Loads recently played tracks from MostPlayedDatabase off the UI thread and prefixes them with
 * Track.SHUFFLE_TRACK. On the UI thread it gives them to the fragment's adapter and fades out the
 * progress bar. If nothing was found, it fades in a "no tracks played" message. The list passes
 * through the tracks field rather than the task result.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

final class RecentlyPlayedLoadTask extends AsyncTask {
	private List tracks;
	final RecentlyPlayedFragment fragment;

	RecentlyPlayedLoadTask(RecentlyPlayedFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return loadTracks();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// Any NullPointerException during the update, such as a view lookup after the view is
		// gone, is swallowed and the result dropped.
		try {
			// A fragment without an activity, or one that is detached, gets no update.
			if ((fragment.getActivity() == null) || (fragment.isDetached())) {
			}
			else {
				// If the adapter was cleared meanwhile, a new one is created and bound to the list
				// first.
				if (fragment.adapter == null) {
					fragment.adapter = new SongListAdapter(fragment.getActivity(),
						new ArrayList());

					fragment.listView.setAdapter(fragment.adapter);
				}

				fragment.adapter.setSongs(this.tracks);

				if ((fragment.loadingBar != null)
						&& (!AppUtils.hasJellyBean)) {
					fragment.loadingBar.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
						R.anim.progress_fadeout));
					fragment.loadingBar.setVisibility(View.GONE);
				}
				
				// This checks tracks itself, so a failed, null or empty load shows the message,
				// fading in with the fragment_start animation.
				if (tracks == null || tracks.isEmpty()) {
					TextView tV = (TextView) fragment.getView().findViewById(R.id.tv_albums_info);
					tV.setTypeface(TypefaceManager.getRegularTypeface(fragment.getActivity()));
					tV.setText(R.string.No_Tracks_Played);
					tV.setVisibility(View.VISIBLE);
					tV.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fragment_start));
				}
			}
		} catch (NullPointerException ignored) {
		}
	}

	private Void loadTracks()
	{
		try {
			// If no database instance is returned, tracks stays null and the empty message is
			// shown later.
			MostPlayedDatabase mostPlayedDatabase = MostPlayedDatabase.getInstance(fragment.getActivity());
			if (mostPlayedDatabase != null) {
				this.tracks = mostPlayedDatabase.getRecentlyPlayed(fragment.getActivity());
				
				// The shuffle entry is prepended only to a non-empty list, so an empty result
				// stays empty.
				if ((this.tracks != null) && (!this.tracks.isEmpty())) {
					this.tracks.add(0, Track.SHUFFLE_TRACK);
				}
			}
		} catch (Exception e) {
			// Failures are reported to Crashlytics and leave tracks as it was instead of ending
			// the background work with an exception.
			Crashlytics.logException(e);
		}
		return null;
	}
}
