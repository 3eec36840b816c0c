/*
 * Searches device audio on a background thread and shows the results in PlaylistAddingActivity.
 * The typed text is matched against title, artist or album, optionally inside the media filter,
 * and the rows become Track objects. When activity.needsRefresh is set, the playlist tracks are
 * also reloaded and the flag is cleared. onPostExecute then runs on the UI thread: it toggles the
 * empty-state view, swaps the adapter's songs and selection, and hides the progress bar.
 */
package com.ixvivio.bpcommon.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.ixvivio.bpcommon.adapter.SimpleSongAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ContentQueries;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

final class TrackSearchTask extends AsyncTask<Void, Void, Void> {
	private String query;
	private List<Track> tracks;
	private List<Track> playlistTracks;
	private final PlaylistAddingActivity activity;
	
	TrackSearchTask(PlaylistAddingActivity playlistAddingActivity, String string) {
		activity = playlistAddingActivity;
		query = string;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		// The query is passed through AppUtils.sqlEscapeTrimmed because it is spliced straight
		// into the LIKE patterns below.
		query = AppUtils.sqlEscapeTrimmed(query);
		String whereClause = MediaUtils.getTrackSelectionFilter(activity);
		final boolean hasMediaFilter = whereClause != null;
		// With filter F and query abc this gives F AND ( title LIKE ('%abc%') OR artist LIKE
		// ('%abc%') OR album LIKE ('%abc%') ). The brackets keep all three alternatives under F;
		// without them, AND binds tighter, so an artist or album match would bypass the filter.
		whereClause = (hasMediaFilter ? whereClause + " AND ( " : "") +
				"title LIKE ('%" + query + "%') " +
				"OR artist LIKE ('%" + query + "%') " +
				"OR album LIKE ('%" + query + "%') ";
		if (hasMediaFilter) {
			whereClause += ")";
		}
		// Column order matters: the indexes 0 to 7 read at the Track constructor follow this
		// array.
		String[] filter =  new String[] { 
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.ARTIST,
				MediaStore.Audio.AudioColumns.DATA,
				MediaStore.Audio.AudioColumns.DURATION,
				MediaStore.Audio.AudioColumns.ALBUM_ID,
				MediaStore.Audio.AudioColumns.ALBUM,
				MediaStore.Audio.AudioColumns.TRACK};
		// No selection arguments are passed because the values are already inlined. Results are
		// sorted by title key.
		Cursor tracksCursor = ContentQueries.queryContent(
				activity, 
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				filter, 
        		whereClause, 
        		null,
        		MediaStore.Audio.Media.TITLE_KEY);
		// A null cursor leaves tracks null, which onPostExecute treats as an empty result.
		if (tracksCursor != null) {
			int count = tracksCursor.getCount();
			tracks = new ArrayList<Track>(count + 1);
			while (tracksCursor != null && tracksCursor.moveToNext()) {	  
				// Arguments follow the Track constructor, not the projection: _ID, DATA, TITLE,
				// ARTIST, DURATION, ALBUM, ALBUM_ID, TRACK.
				Track track = new Track(tracksCursor.getInt(0), tracksCursor.getString(3), tracksCursor.getString(1), tracksCursor.getString(2), tracksCursor.getInt(4), tracksCursor.getString(6), tracksCursor.getInt(5), tracksCursor.getInt(7));
				tracks.add(track);
			}
			if (tracksCursor != null)
				tracksCursor.close();
			// Load playlist tracks
			if (activity.needsRefresh) {
				playlistTracks = PlaylistManager.getPlaylistTracks(activity, (long) activity.playlist.id);
				activity.needsRefresh = false;
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		// The 240 ms fade-in runs only when the info view is not already visible, so repeated
		// empty searches do not replay it.
		if (tracks == null || tracks.isEmpty()) {
			if (activity.infoView.getVisibility() != View.VISIBLE) {
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(240L);
				activity.infoView.startAnimation(animation);
				activity.infoView.setVisibility(View.VISIBLE);
			}
		} else {
			if (activity.infoView.getVisibility() != View.GONE) {
				activity.infoView.setVisibility(View.GONE);
			}
		}
		SimpleSongAdapter adapter = activity.adapter;
		// adapter.songs is never left null. An empty list is used instead, which
		// SaveSelectionListener relies on for its isEmpty check.
		adapter.songs = tracks == null ? new ArrayList<Track>(0) : tracks;
		adapter.notifyDataSetChanged();
		
		// The selection is replaced only after a reload, so plain text searches keep what the user
		// has selected.
		if (playlistTracks != null)
			activity.adapter.selectedSongs = playlistTracks == null ? new ArrayList<Track>() : playlistTracks;
		
		if (activity.progressBar != null && activity.progressBar.getVisibility() != View.GONE)
			activity.progressBar.setVisibility(View.GONE);
	}
}
