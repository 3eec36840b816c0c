/*
 * Handles a click on the playlist view by showing the queued message. It then calls
 * PlaylistManager.removeTrack with the playlist id and closes the activity.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

final class QueueClickListener implements View.OnClickListener {
	private final PlaylistLoadTask task;
	QueueClickListener(PlaylistLoadTask playlistLoadTask) {
		task = playlistLoadTask;
	}

	@Override
	public final void onClick(View v) {
		// The toast uses the application context, so it is not tied to the activity that finishes
		// two lines later.
		Toast.makeText(task.activity.getApplicationContext(), task.activity.getString(R.string.X_Queued, task.activity.playlist.title), Toast.LENGTH_SHORT).show(); 
		PlaylistManager.removeTrack(task.activity.getApplicationContext(), task.activity.playlist.id);
		task.activity.finish();
	}
}
