/*
 * Click handler that sends the current track's artist and title to an external lyrics app through
 * an implicit intent and reports problems as Crouton alerts. It never collapses the fragment.
 */
package com.music.app.free.player.genre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class LyricsClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	LyricsClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		Activity fragmentactivity;
		Track track;
		
		fragmentactivity = fragment.getActivity();
		track = MediaUtils.getCurrentTrack(fragment.getActivity());
		// Without an activity nothing happens at all, not even an alert.
		if (fragmentactivity != null) {
			if (track == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(fragmentactivity, R.string.Track_not_found, Style.ALERT);
				return;
			}
			try {
				// The "TAGS" extra holds the artist first, then the title. startActivity throws
				// when no app handles the action, and the catch turns that into an alert.
				Intent intent = new Intent("com.geecko.QuickLyric.getLyrics");
				intent.putExtra("TAGS", new String[] { track.artist, track.title });
				fragmentactivity.startActivity(intent);
			} catch (Throwable t) {
				Crouton.cancelAllCroutons();
				Crouton.showText(fragmentactivity, "QuickLyrics not found.", Style.ALERT);
			}
		}
	}
}
