/*
 * Handles a row tap in the single-track playlist picker. Row 0 opens the create-playlist dialog
 * with a list holding only this track. Any later row adds the track to playlists[which - 1] and
 * shows a confirmation. The dialog is cancelled in both cases.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

final class AddTrackToPlaylistClickListener implements
		DialogInterface.OnClickListener {
	final Track track;
	final Activity activity;
	final List<Playlist> playlists;

	AddTrackToPlaylistClickListener(final Track track, Activity activity,
			List<Playlist> playlists) {
		this.track = track;
		this.activity = activity;
		this.playlists = playlists;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		if (which == 0) {
			List<Track> temp = new ArrayList<Track>(2);
			temp.add(track);
			MediaDialogs.showCreatePlaylistDialog(temp, activity);
		} else {
			// Row 0 is the create entry, so rows are shifted by one. For example, which 3 picks
			// playlists.get(2). A null entry ends the click without cancelling the dialog.
			Playlist playlist = playlists.get(which - 1);
			if (playlist == null)
				return;
			PlaylistManager.addTrackToPlaylist(track, playlist, activity);
			Crouton.showText(
					activity,
					activity.getString(R.string.X_added_to_Y, track.title,
							playlist.title), Style.INFO);
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
