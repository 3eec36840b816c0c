/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then passes the
 * current track to MediaUtils.shareTrack. The track is passed on even when null, with no check
 * here.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class PlayClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	PlayClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse)
			MusicControllerFragment.collapseForPlay(fragment);
		final Track curTrack = MediaUtils.getCurrentTrack(fragment.getActivity());
		MediaUtils.shareTrack(curTrack, fragment.getActivity());
	}
}
