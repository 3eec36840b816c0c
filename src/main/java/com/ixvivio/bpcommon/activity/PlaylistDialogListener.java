/*
 * Maps the options dialog's item index to an action on PlaylistActivity. Indexes 0 to 3 re-sort
 * the tracks, 4 opens the rename dialog and 5 the delete dialog for the current playlist.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaDialogs;

/** Basic PlaylistActivity options dialog Listener. */
final class PlaylistDialogListener implements DialogInterface.OnClickListener {
	final PlaylistActivity activity;			
	PlaylistDialogListener(PlaylistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			activity.sortTracks(Track.TITLE_ORDER);
		} else if (which == 1) {
			activity.sortTracks(Track.ALBUM_ORDER);
		} else if (which == 2) {
			activity.sortTracks(Track.ALBUM_ARTIST_ORDER);
		} else if (which == 3) {
			activity.sortTracks(Track.TRACK_ORDER);
		} else if (which == 4) { 
			MediaDialogs.showRenamePlaylistDialog(activity.playlist, activity);		
		} else if (which == 5) {
			MediaDialogs.showDeletePlaylistDialog(activity.playlist, activity);
		}

		// Every choice, including an index outside 0 to 5, ends by cancelling the dialog; a null
		// dialog is skipped.
		if (dialog != null) dialog.cancel();
	}
}
