/*
 * Confirm handler for a rename-playlist dialog. It trims the typed name, asks PlaylistManager to
 * rename the playlist by its id, and reports the outcome in a Crouton on the given activity. On
 * success it also updates the in-memory Playlist title and refreshes the fragment's adapter, so
 * the list shows the new name without reloading.
 */
package com.ixvivio.bpcommon.browse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class RenamePlaylistListener implements DialogInterface.OnClickListener {
	final PlaylistsFragment fragment;
	final EditText nameInput;
	final Playlist playlist;
	final Activity activity;
	
	RenamePlaylistListener(PlaylistsFragment PlaylistsFragment, EditText nameInput, Playlist playlist, Activity activity) {
		this.fragment = PlaylistsFragment;
		this.nameInput = nameInput;
		this.playlist = playlist;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = nameInput.getText().toString().trim();
		boolean success = PlaylistManager.renamePlaylist(newName, playlist.id, activity);
		if(success) {
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity,
					activity.getString(R.string.Playlist_Renamed_To_X, newName),
					Style.INFO).show();
			// The local title changes only after the store reports success, so a failed rename
			// leaves the shown name matching the stored one.
			playlist.title = newName;
			fragment.adapter.notifyDataSetChanged();			
		}
		else {
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity,
					activity.getString(R.string.Playlist_Renaming_Failed), Style.ALERT).show();
		}
		dialog.cancel();
	}
}
