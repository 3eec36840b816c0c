/*
 * Confirms a playlist deletion: it asks PlaylistManager to delete the playlist and shows the
 * result in a Crouton. On success it also sets the activity result to OK and reloads. The dialog
 * is cancelled either way.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Playlist;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class PlaylistDeleteListener implements DialogInterface.OnClickListener{
	final Activity activity;
	final Playlist playlist;
	
	PlaylistDeleteListener(Activity activity, Playlist playlist) {
		this.activity = activity;
		this.playlist = playlist;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(PlaylistManager.deletePlaylist(activity, playlist.id)){
			// The id is set to -1 after deletion, so any holder of this Playlist object sees that
			// it no longer has a stored id.
			playlist.id = -1;
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Deleted, playlist.title), Style.INFO).show();
			activity.setResult(Activity.RESULT_OK);
			NavigationUtils.reloadOrSetResult((Context) activity);
		} else {
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();	
		}
		dialog.cancel();
	}
}
