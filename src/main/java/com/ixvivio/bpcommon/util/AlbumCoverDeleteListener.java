/*
 * Handles the confirm click of an album-cover delete dialog. It asks AlbumArt to delete the cover
 * and reports the outcome in a Crouton. On success it also sets the activity result to OK and
 * reloads through NavigationUtils. The dialog is cancelled in both outcomes.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.media.Album;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class AlbumCoverDeleteListener implements DialogInterface.OnClickListener {
	final Album album;
	final Activity activity;
	
	AlbumCoverDeleteListener(Album album, Activity activity) {
		this.album = album;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final boolean deleteSuccess = AlbumArt.deleteAlbumArt(album, activity, true);
		if(deleteSuccess) {
			// Earlier croutons are cancelled first, so only this outcome message stays on screen.
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, R.string.album_cover_deleted, Style.INFO).show();
			activity.setResult(Activity.RESULT_OK);
			NavigationUtils.reloadOrSetResult((Context) activity);
		} else {
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, R.string.album_cover_delete_failed, Style.ALERT).show();
		}
		dialog.cancel();
	}
}
