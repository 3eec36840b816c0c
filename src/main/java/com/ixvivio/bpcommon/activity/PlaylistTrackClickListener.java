/*
 * Inserts the activity's saved removedTrack back into the playlist through the content resolver,
 * then into the adapter at removedPosition.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

import com.ixvivio.bpcommon.util.PlaylistManager;

/** Inserts the pending Track into the playlist */
final class PlaylistTrackClickListener implements View.OnClickListener {
	final PlaylistActivity activity;
	
	PlaylistTrackClickListener(PlaylistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Nothing happens unless a track is pending and the adapter exists.
		if (activity.removedTrack != null && activity.playlistAdapter != null) {
			boolean result = PlaylistManager.insertTrackAt(activity.getContentResolver(), activity.removedTrack.id, activity.playlist.id, activity.removedTrackId);
			// The adapter changes only when the stored insert reports success, so the list stays
			// in step with the saved playlist.
			if (result) {
				activity.playlistAdapter.insertSong(activity.removedTrack, activity.removedPosition);
			}
		}
	}
}
