/*
 * Long-press variant for the playlist view. It shows the queued message, passes the playlist id to
 * PlaylistManager.dequeueTrack, then closes the activity.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

final class QueueLongClickListener implements View.OnLongClickListener {
	private final PlaylistLoadTask task;
	QueueLongClickListener(PlaylistLoadTask playlistLoadTask) {
		task = playlistLoadTask;
	}

	@Override
	public final boolean onLongClick(View v) {
		Toast.makeText(task.activity.getApplicationContext(), task.activity.getString(R.string.X_Queued, task.activity.playlist.title), Toast.LENGTH_SHORT).show();
		PlaylistManager.dequeueTrack(task.activity.getApplicationContext(), task.activity.playlist.id);
		task.activity.finish();
		// Returning true consumes the long press, so no ordinary click is delivered after it.
		return true;
	}
}
