/*
 * Positive-button handler for the create-playlist dialog. It reads the typed title when tapped and
 * creates a playlist from the track list through PlaylistManager.createPlaylist. It then shows a
 * success or failure Crouton and cancels the dialog.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/** Listener that Creates Playlist from List */
final class CreatePlaylistClickListener implements DialogInterface.OnClickListener {
	final EditText et;
	final List<Track> list;
	final Activity activity;
	
	CreatePlaylistClickListener(EditText et, List<Track> list,
			Activity activity) {
		this.et = et;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so edits made after the dialog was built are used. An
		// empty field is passed on as an empty title.
		String title = et.getText().toString();
		boolean success = PlaylistManager.createPlaylist(title, list, activity);
		if (success) {
			Crouton.makeText(activity,
					activity.getString(R.string.X_Created, title), Style.INFO).show();
		} else {
			Crouton.makeText(activity, R.string.Playlist_Creating_Failed,
					Style.ALERT).show();
		}
		dialog.cancel();
	}
}
