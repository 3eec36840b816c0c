/*
 * Background loader for the recently added list. It fetches up to 45 recent tracks, or 300 once
 * showAll is set, and puts Track.SHUFFLE_TRACK in front. On the UI thread it gives the list to the
 * fragment's adapter, hides the progress bar, and shows a no-tracks message when the adapter is
 * empty. Results travel through the tracks field, not the AsyncTask result.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

final class RecentlyAddedLoadTask extends AsyncTask {
	private List tracks;
	final RecentlyAddedFragment fragment;

	RecentlyAddedLoadTask(RecentlyAddedFragment recentlyAddedFragment) {
		fragment = recentlyAddedFragment;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		return loadTracks();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// The whole update sits in a try that ignores NullPointerException, so a result that
		// arrives after the views are gone is dropped.
		try {
			// Nothing is updated once the fragment has lost its activity or been detached.
			if ((fragment.getActivity() == null) || (fragment.isDetached())) {
			}
			else {
				// The adapter is recreated and rebound if it was cleared before the load finished.
				if (fragment.adapter == null) {
					fragment.adapter = new SongListAdapter(fragment.getActivity(),
							new ArrayList(0));	
					fragment.listView.setAdapter(fragment.adapter);
				}

				fragment.adapter.setSongs(this.tracks);

				if ((fragment.loadingBar != null)
						&& (!AppUtils.hasJellyBean)) {
					fragment.loadingBar.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(),
							R.anim.progress_fadeout));
					fragment.loadingBar.setVisibility(View.GONE);
				}
				
				// The shuffle entry is added only to a non-empty list, so it never hides an empty
				// result here.
				if (fragment.adapter.isEmpty()) {
					TextView tV = (TextView) fragment.getView().findViewById(R.id.tv_albums_info);
					if (tV != null) {
						tV.setVisibility(View.VISIBLE);
						tV.setText(R.string.No_Tracks_found);
						tV.setTypeface(TypefaceManager.getRegularTypeface(fragment.getActivity()));
					}
				}
			}
		} catch (NullPointerException ignored) {
		}
	}

	private Void loadTracks() {
		try {
			// Example: with showAll false at most 45 tracks load, giving at most 46 rows once the
			// shuffle entry is prepended.
			int maxAmount = RecentlyAddedFragment.showAll ? 300 : 45;
			this.tracks = MediaUtils.getRecentTracks(fragment.getActivity(), maxAmount);
			if ((this.tracks != null) && (!this.tracks.isEmpty())) {
				this.tracks.add(0, Track.SHUFFLE_TRACK);
			}
		}
		catch (Exception e) {
			// On failure the exception is logged and tracks keeps whatever it held, null if the
			// query never returned.
			AppUtils.logException(e);
		}
		return null;
	}
}
