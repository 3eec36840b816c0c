/*
 * On dialog confirmation, collects the ids of shown tracks that are also in the adapter's
 * selection and deletes them from the current playlist. It then flags a refresh and restarts the
 * track search, so both the list and the selection reload from the playlist.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

final class SaveSelectionListener implements android.content.DialogInterface.OnClickListener {
	private final PlaylistAddingActivity activity;
	SaveSelectionListener(PlaylistAddingActivity addingActivity) {
		activity = addingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		List<Track> tracks = activity.adapter.songs;
		
		// Nothing to remove when no tracks are shown
		if (tracks == null || tracks.isEmpty()) 
			return;
		
		// Get selected tracks
		List<Track> selectedTracks = activity.adapter.getSongs();
		
		// The initial capacity of 8 is only a starting size; the list grows as needed.
		List<Integer> removedTracks = new ArrayList<Integer>(8);
		int count = tracks.size();
		for (int index = 0; index < count; index++) {
			Track track = tracks.get(index);
			if (track != null) {

				// Collect ids of shown tracks that are selected
				if (selectedTracks.contains(track)) {
					removedTracks.add(track.id);
				}
			}
		}
		int removedCount = removedTracks.size(); 
		Integer[] trackIds;
		// When nothing matches, an empty array is still passed, so deleteTracks is always called.
		if (removedCount > 0) {
			trackIds = removedTracks.toArray(new Integer[removedCount]);
		} else {
			trackIds = new Integer[]{};
		}
		
		/** delete from playlist */
		PlaylistManager.deleteTracks(activity.getContentResolver(), trackIds, activity.playlist.id);
		
		// cancel(false) lets a running search finish its background work but skips its
		// onPostExecute, so stale results cannot overwrite the new ones.
		if (activity.searchTask != null)
			activity.searchTask.cancel(false);
		// Forces the next search to reload the playlist tracks into the adapter's selection.
		activity.needsRefresh = true;
		activity.searchTask = new TrackSearchTask(activity, activity.searchField.getText().toString()).execute((Void[]) null);
	}
}
