/*
 * Maps a choice in a list dialog to one of two PlaylistAddingActivity actions.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class PlaylistChoiceListener implements android.content.DialogInterface.OnClickListener {
	private final PlaylistAddingActivity activity;
	PlaylistChoiceListener(PlaylistAddingActivity addingActivity) {
		activity = addingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Index 0 adds the missing tracks and index 1 asks before removing all. Any other value,
		// such as a negative button constant, does nothing.
		if (which == 0) {
			activity.addMissingTracks();
		} else if (which == 1) {
			activity.confirmRemoveAll();
		}
	}
}
