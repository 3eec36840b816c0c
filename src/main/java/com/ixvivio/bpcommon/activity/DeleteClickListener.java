/*
 * Deletes the playlist held by the task's activity when the view is clicked. On success it reports
 * the deletion, returns RESULT_OK and closes the activity; on failure it shows an alert and stays
 * open.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class DeleteClickListener implements View.OnClickListener {
	private final PlaylistLoadTask task;
	DeleteClickListener(PlaylistLoadTask playlistLoadTask) {
		task = playlistLoadTask;
	}

	@Override
	public final void onClick(View v) {
		boolean success = PlaylistManager.deletePlaylist(task.activity, task.activity.playlist.id);
		if (success) {
			// The id is reset only after the row is gone. The title is still read for the toast on
			// the next line.
			task.activity.playlist.id = -1;
			Toast.makeText(task.activity, task.activity.getString(R.string.X_Deleted, task.activity.playlist.title), Toast.LENGTH_SHORT).show(); 
			task.activity.setResult(Activity.RESULT_OK);
			task.activity.finish();
		} else {
			// Clears any queued croutons first, so this alert shows at once instead of waiting
			// behind older messages.
			Crouton.cancelAllCroutons();
			Crouton.makeText(task.activity, R.string.Failed_to_Delete, Style.ALERT).show();
		}
	}
}
