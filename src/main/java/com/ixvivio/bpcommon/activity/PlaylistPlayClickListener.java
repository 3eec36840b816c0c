/*
 * Queues the activity's playlist by its id through PlaylistManager when Play is tapped, then
 * closes the playlist screen.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

import com.ixvivio.bpcommon.util.PlaylistManager;

/** Handles the Play button click */
final class PlaylistPlayClickListener implements View.OnClickListener {
	final PlaylistLoadTask task;
	PlaylistPlayClickListener(PlaylistLoadTask task) {
		this.task = task;
	}
	
	@Override
	public final void onClick(View v) {
		PlaylistManager.queueTrack(task.activity.getApplicationContext(), task.activity.playlist.id);
		// The activity finishes right after queuing, whatever the queue call did.
		task.activity.finish();
	}
}
