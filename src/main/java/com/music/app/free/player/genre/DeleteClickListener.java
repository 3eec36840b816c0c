/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then shows the
 * delete-music dialog for the current track.
 */
package com.music.app.free.player.genre;

import android.app.Activity;
import android.view.View;

import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.MediaUtils;

final class DeleteClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	DeleteClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (this.fragment.autoCollapse) {
			MusicControllerFragment.collapseForDelete(this.fragment);
		}
		// A null current track skips the dialog, even though the collapse has already run.
		final Track track = MediaUtils.getCurrentTrack(this.fragment.getActivity());
		if (track != null) {
			MediaDialogs.showDeleteMusicDialog((MediaItem) track, (Activity) this.fragment.getActivity());
		}
	}
}
