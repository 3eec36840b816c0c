/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then opens
 * LyricsDialogFragment for the current track. The track is passed on without a null check.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.view.LyricsDialogFragment;

final class ShowInfoClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	ShowInfoClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForShowInfo(fragment);
		}
		final Track track = MediaUtils.getCurrentTrack(this.fragment.getActivity());
		LyricsDialogFragment.showDialog(track, this.fragment.getActivity());
	}
}
