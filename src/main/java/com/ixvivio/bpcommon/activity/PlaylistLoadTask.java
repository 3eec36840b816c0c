/*
 * Loads the activity's playlist tracks on a background thread and builds the screen on the UI
 * thread. A non-empty list gets Track.SHUFFLE_TRACK prepended and hides the empty-state views.
 * When the preference allows, it also fades in play and queue buttons whose listeners hold this
 * task. A null or empty list shows the info text with delete and add-tracks buttons instead. In
 * both cases the adapter gets the list, the progress bar hides, long lists get fast scroll and the
 * track list animates in.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import java.util.List;

/** Async Task to load PlaylistActivity Track list */
final class PlaylistLoadTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Stays null when the activity has no playlist, which sends onPostExecute to the empty branch.
	 */
	private List<Track> tracks;
	final PlaylistActivity activity;

	PlaylistLoadTask(PlaylistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		if (activity.playlist != null) {
			tracks = PlaylistManager.getPlaylistTracks(activity, (long) activity.playlist.id);
		}
		return null;	
	}

	@SuppressLint("NewApi")
	@Override
	protected final void onPostExecute(Object result) {
		if (tracks != null && !tracks.isEmpty()) {
			// The shuffle row is added on the UI thread here, so it sits at index 0 ahead of the
			// loaded tracks.
			tracks.add(0, Track.SHUFFLE_TRACK);
			activity.findViewById(R.id.tv_playlistactivity_info).setVisibility(View.GONE);
			activity.findViewById(R.id.tv_playlistactivity_addTracks).setVisibility(View.GONE);
			activity.findViewById(R.id.tv_playlistactivity_delete).setVisibility(View.GONE);
			
			if (UiPreferences.isPlayqueueButtonsOnPlaylist(activity.getApplicationContext())) {
				View layout = activity.findViewById(R.id.layout_playlistbuttons);
				layout.setVisibility(View.VISIBLE);
				// Fades the button row from half to full opacity over 250 ms.
				AlphaAnimation aa = new AlphaAnimation(0.5f, 1f);
				aa.setDuration(250);
				layout.startAnimation(aa);
				
				TextView play = (TextView) activity.findViewById(R.id.tv_playlistactivity_play);
				play.setTypeface(TypefaceManager.getRegularTypeface(activity.getApplicationContext()));
				play.setOnClickListener(new PlaylistPlayClickListener(this));
				// Play also reacts to a long press through QueueLongClickListener.
				play.setOnLongClickListener(new QueueLongClickListener(this));

				TextView queue = (TextView) activity.findViewById(R.id.tv_playlistactivity_queue);
				queue.setTypeface(TypefaceManager.getRegularTypeface(activity.getApplicationContext()));
				queue.setOnClickListener(new QueueClickListener(this));
			} 
			
		} else {
			TextView tv = (TextView) activity.findViewById(R.id.tv_playlistactivity_info);
			tv.setTypeface(TypefaceManager.getRegularTypeface(activity));
			tv.setVisibility(View.VISIBLE);
			Button del = (Button) activity.findViewById(R.id.tv_playlistactivity_delete);
			del.setTypeface(TypefaceManager.getRegularTypeface(activity));
			del.setVisibility(View.VISIBLE);
			// The empty-state buttons get listeners that hold this task, like the play and queue
			// buttons do.
			del.setOnClickListener(new DeleteClickListener(this));
			Button add = (Button) activity.findViewById(R.id.tv_playlistactivity_addTracks);
			add.setTypeface(TypefaceManager.getRegularTypeface(activity));
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new AddToPlaylistClickListener(this));
		}

		// Runs for both branches, so the adapter receives the list even when it is null or empty.
		activity.playlistAdapter.setSongs(tracks);

		if (activity.progressBar != null) activity.progressBar.setVisibility(View.GONE);
		
		// Fast scroll is forced above 50 adapter rows, and only when the Ice Cream Sandwich flag
		// is set.
		if (activity.playlistAdapter.getCount() > 50 && AppUtils.hasIceCreamSandwich) {
			activity.trackList.setFastScrollAlwaysVisible(true);
		}

		activity.trackList.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fragment_start));
	}
}
