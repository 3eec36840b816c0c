/*
 * Builds the label list for a track's menu and runs the chosen action. ItemMenu.showTrackMenu
 * gives items to the dialog adapter and this object as the click listener, so which in onClick is
 * an index into items. Each optional field is either the exact string object added at its row or
 * null. onClick matches by reference, and a null field never equals a row, so an action that is
 * switched off cannot fire.
 */
package com.ixvivio.blackplayer.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Actions of the menu of one track. The labels are built here, in menu order, and the tapped row
 * is matched by identity against them. Edit, Share, Use as ringtone and Delete are listed only when
 * their shortcut preferences are on; Remove from queue only for an upcoming track.
 */
final class TrackItemListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final Track track;
	/**
	 * Capacity 9 is the four fixed rows plus the five optional ones.
	 */
	final List<String> items = new ArrayList<String>(9);
	final String play, playNext, queue, addToPlaylist, edit, share, ringtone, delete, remove;

	TrackItemListener(Activity activity, Track track, boolean upcoming) {
		this.activity = activity;
		this.track = track;
		play = add(R.string.Play);
		playNext = add(R.string.Play_Next);
		queue = add(R.string.Queue);
		addToPlaylist = add(R.string.Add_to_Playlist);
		// The tag editor is a support dialog fragment.
		edit = activity instanceof FragmentActivity && UiPreferences.isShortcutEdit(activity)
				? add(R.string.Edit) : null;
		share = UiPreferences.isShareShortcut(activity) ? add(R.string.Share) : null;
		ringtone = UiPreferences.isShortcutRingtone(activity) ? add(R.string.Use_as_Ringtone) : null;
		delete = UiPreferences.isDeleteShortcut(activity) ? add(R.string.Delete) : null;
		// Example: an upcoming track with only Share on gives six rows, with Remove from queue at
		// index 5.
		remove = upcoming ? add(R.string.Remove_from_queue) : null;
	}

	private String add(int labelId) {
		String label = activity.getString(labelId);
		items.add(label);
		return label;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String selected = items.get(which);
		// A one-element list, because the MediaUtils play and queue calls take lists.
		List<Track> tracks = Collections.singletonList(track);
		if (selected == play) {
			// Feedback is shown only when the MediaUtils call returns true.
			if (MediaUtils.playTrackList(activity, tracks))
				AppUtils.notifyMusicPlayed(activity);
		} else if (selected == playNext) {
			if (MediaUtils.enqueueTracksFirst(activity, tracks))
				showQueued();
		} else if (selected == queue) {
			if (MediaUtils.appendTracksToQueue(activity, tracks))
				showQueued();
		} else if (selected == addToPlaylist) {
			MediaDialogs.showAddTrackToPlaylistDialog(track, activity);
		} else if (selected == edit) {
			// The cast holds because edit is non-null only when activity is a FragmentActivity.
			MediaDialogs.showMusicFragmentDialog((MediaItem) track, (FragmentActivity) activity);
		} else if (selected == share) {
			MediaUtils.shareTrack(track, activity);
		} else if (selected == ringtone) {
			// The confirmation is shown right after this call, without checking any result.
			MediaUtils.markAsRingtone(activity, (long) track.id);
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_set_as_ringtone, track.title), Style.INFO).show();
		} else if (selected == delete) {
			MediaDialogs.showDeleteMusicDialog((MediaItem) track, activity);
		} else if (selected == remove) {
			PlaybackController.getInstance().removeUpcomingSong(track, true);
		}
		// The menu is closed after every tap.
		if (dialog != null)
			dialog.cancel();
	}

	private void showQueued() {
		Crouton.cancelAllCroutons();
		Crouton.makeText(activity, activity.getString(R.string.X_Queued, track.title), Style.INFO).show();
	}
}
