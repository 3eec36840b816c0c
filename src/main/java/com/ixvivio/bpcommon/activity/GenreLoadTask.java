/*
 * Loads the activity's genre tracks on a background thread and applies them to the song adapter on
 * the UI thread. A non-empty result gets Track.SHUFFLE_TRACK at its head. A null or empty result
 * instead reveals the info text and, on Ice Cream Sandwich or later, a delete button wired to
 * GenreDeleteListener. Afterwards the task hides the progress view, forces fast scroll for long
 * lists, and fades the list in once if the activity flagged an update.
 */
package com.ixvivio.bpcommon.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.List;

final class GenreLoadTask extends AsyncTask<Object, Object, Object> {
	GenreLoadTask(GenreActivity activity) {
		this.activity = activity;
	}

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in that order.
	 */
	private List<Track> tracks;
	final GenreActivity activity;
	
	@Override
	protected final Object doInBackground(Object... arg0) {

		tracks = GenreUtils.getGenreTracks(activity, activity.genre.id);
		// The shuffle entry is added only to a non-empty list, so an empty genre stays empty and
		// reaches the delete branch below.
		if (tracks != null && tracks.size() > 0)
			tracks.add(0, Track.SHUFFLE_TRACK);

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.adapter.setSongs(tracks);
		
		if (tracks == null || tracks.isEmpty()) {
			TextView tv = (TextView) activity.findViewById(R.id.tv_genre_info);
			tv.setTypeface(TypefaceManager.getRegularTypeface(activity));
			tv.setVisibility(View.VISIBLE);

			if (AppUtils.hasIceCreamSandwich) {
				Button delete = (Button) activity.findViewById(R.id.btn_genre_delete);
				delete.setTypeface(TypefaceManager.getRegularTypeface(activity));
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new GenreDeleteListener(this));
			}

		} 

		if (activity.loadingProgress != null)
			activity.loadingProgress.setVisibility(View.GONE);

		// Fast scroll is forced only above 40 adapter rows and only when the Ice Cream Sandwich
		// flag is set.
		if (activity.adapter.getCount() > 40 && AppUtils.hasIceCreamSandwich) {
			activity.songList.setFastScrollAlwaysVisible(true);
		}

		// Clearing the flag first means the fade-in runs once per update request.
		if (activity.updating) {
			activity.updating = false;
			AppUtils.animateViewIn(activity.songList, activity);
		}
	}
}
