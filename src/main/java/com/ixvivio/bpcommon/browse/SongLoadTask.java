/*
 * Background loader for the top-songs list: doInBackground fetches the top tracks into the songs
 * field, and onPostExecute, on the UI thread, hands them to the owning fragment's adapter. When
 * the result is empty or missing, it reveals an info text with a start animation, and it hides the
 * progress bar at the end.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.adapter.TopSongListAdapter;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the Top List data in the background.
 */
final class SongLoadTask extends AsyncTask<Void, Void, Void> {
	final TopSongsFragment owner;
	private List songs;
	
	SongLoadTask(TopSongsFragment master) {
		this.owner = master;
	}
	
	@Override
	protected final Void doInBackground(Void... arg0) {
		return loadSongs();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Skips all UI work if the fragment lost its activity while loading.
		if(owner.getActivity() != null) {
			// Creates an empty adapter if the fragment has none, so setSongs below has a target.
			if(owner.adapter == null) {
				owner.adapter = new TopSongListAdapter(owner.getActivity(), new ArrayList<>());
				owner.listView.setAdapter(owner.adapter);
			}
			
			if((songs == null || songs.isEmpty()) && owner.getView() != null) {
				final TextView tv = (TextView) owner.getView().findViewById(R.id.tv_topsongs_info);
				tv.setTypeface(TypefaceManager.getRegularTypeface(owner.getActivity()));
				tv.setVisibility(View.VISIBLE);
				tv.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), R.anim.fragment_start));
			}
			// songs can still be null here if the database was unavailable or the query threw.
			owner.adapter.setSongs(songs);
			if(owner.progressBar != null)
				owner.progressBar.setVisibility(View.GONE);
		}
	}

	private Void loadSongs() {
		try {
			final MostPlayedDatabase db = MostPlayedDatabase.getInstance(owner.getActivity());
			if(db != null) {
				// 25 caps how many tracks are listed.
				songs = db.getTopTracks(25, owner.getActivity());
			}
		} catch(Exception e) {
			// Any failure is logged and leaves songs null, which onPostExecute treats as an empty
			// list.
			Crashlytics.logException(e);
		}
		return null;
	}
}
