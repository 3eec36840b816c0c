/*
 * Opens the playlist-adding screen for the playlist held by the task's activity when the bound
 * view is clicked.
 */
package com.ixvivio.bpcommon.activity;

import android.view.View;

import com.ixvivio.blackplayer.actions.Navigator;

final class AddToPlaylistClickListener implements View.OnClickListener {
	private final PlaylistLoadTask task;
	
	AddToPlaylistClickListener(PlaylistLoadTask playlistTask) {
		task = playlistTask;
	}

	@Override
	public final void onClick(View v) {
		Navigator.openPlaylistAdding(task.activity.playlist, task.activity);
	}
}
