/*
 * Maps the clicked position of a playlist options dialog to a PlaylistManager or MediaDialogs call
 * on the stored playlist, then cancels the dialog. Positions 0 to 5 each have one action; any
 * other position only cancels.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.Playlist;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

final class PlaylistActionListener implements DialogInterface.OnClickListener{
	final FragmentActivity activity;
	final Playlist playlist;
	
	PlaylistActionListener(FragmentActivity activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Positions follow the dialog's entry order, so reordering the entries means changing
		// these indexes too.
		if (which == 0) {
			PlaylistManager.queueTrack(activity, playlist.id);
			AppUtils.notifyMusicPlayed(activity);
		} else if (which == 1) {
			PlaylistManager.dequeueTrack(activity, playlist.id);
			// Positions 1 and 2 confirm with the X_Queued message naming the playlist. Position 0
			// calls notifyMusicPlayed instead.
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, playlist.title), Style.INFO).show();
		} else if (which == 2) {
			PlaylistManager.removeTrack(activity, playlist.id);
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, playlist.title), Style.INFO).show();
		} else if (which == 3) {
			MediaDialogs.showDeletePlaylistDialog(playlist, activity);
		} else if (which == 4) {
			MediaDialogs.showRenamePlaylistDialog(playlist, (Activity) activity);
		} else if (which == 5) {
			// The playlist id is widened to long for getPlaylistTracks. The resulting tracks go to
			// the add-to-playlist dialog, with null as the last argument.
			final List tracks = PlaylistManager.getPlaylistTracks((Context) activity, (long) playlist.id);
			MediaDialogs.showAddToPlaylistDialog(tracks, activity, null);
		}
		if(dialog != null)
			dialog.cancel();
	}
}
