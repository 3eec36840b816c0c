/*
 * Handles a row tap in the multi-track playlist picker. Row 0 opens the create-playlist dialog for
 * the whole list. Any later row appends all tracks to playlists[which - 1] by id through
 * PlaylistManager.appendTracks. It then shows a count-based success Crouton or an error alert, and
 * notifies the callback.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

final class AddTracksToPlaylistClickListener implements DialogInterface.OnClickListener {
	
	final List<Track> tracks;
	final Activity activity;
	final UpdateListener callback;
	final List<Playlist> playlists;

	AddTracksToPlaylistClickListener(List<Track> list, Activity activity,
			UpdateListener callback, List<Playlist> playlists) {
		this.tracks = list;
		this.activity = activity;
		this.callback = callback;
		this.playlists = playlists;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			MediaDialogs.showCreatePlaylistDialog(tracks, activity);
		} else {
			Playlist playlist = playlists.get(which - 1);
			if (playlist != null) {
				boolean success = PlaylistManager.appendTracks(activity,
						tracks, playlist.id);
				if (success) {
					// Pending croutons are cleared first, so this result appears at once instead
					// of waiting behind older messages.
					Crouton.cancelAllCroutons();
					Crouton.showText(
							activity,
							activity.getString(R.string.X_Tracks_added_to_Y,
									String.valueOf(tracks.size()),
									playlist.title), Style.INFO);
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity, R.string.Error_unknown,
							Style.ALERT);
				}
				// Runs after both success and failure, but only when a playlist was found for the
				// row.
				if (callback != null)
					callback.onReady();
			}
		}
	}
}
