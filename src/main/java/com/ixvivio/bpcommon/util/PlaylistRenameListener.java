/*
 * Applies a rename typed into an EditText. The trimmed text goes to PlaylistManager. On success
 * the Playlist title is updated, a confirmation is shown and the screen reloads with result OK.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvivio.bpcommon.media.Playlist;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class PlaylistRenameListener implements DialogInterface.OnClickListener {
	final EditText editText;
	final Playlist playlist;
	final Activity activity;
	
	PlaylistRenameListener(EditText editText, Playlist playlist, Activity activity) {
		this.editText = editText;
		this.playlist = playlist;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is trimmed before use, so "  Road Trip " is saved and shown as "Road Trip".
		final String newName = editText.getText().toString().trim();
		final boolean renameSuccess = PlaylistManager.renamePlaylist(newName, playlist.id, activity);
		if(renameSuccess){
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.Playlist_Renamed_To_X, newName), Style.INFO).show();
			// The title changes only after the store accepts the name, so a failed rename leaves
			// the object as it was.
			playlist.title = newName;
			NavigationUtils.reloadOrSetResult((Context) activity);
			activity.setResult(Activity.RESULT_OK);
		} else
			Crouton.makeText(activity, activity.getString(R.string.Playlist_Renaming_Failed), Style.ALERT).show();
	}
}
