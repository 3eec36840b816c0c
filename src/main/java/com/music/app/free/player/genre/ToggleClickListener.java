/*
 * Click handler that refreshes the fragment state, collapses when autoCollapse is set, then flips
 * playback: toggleOff when isPlaybackActive is true, toggleOn otherwise.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class ToggleClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	ToggleClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		this.fragment.refreshState();
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForToggle(fragment);
		}
		Track currentTrack = MediaUtils.getCurrentTrack(fragment.getActivity());
		// With no current track neither toggle runs, although the refresh and collapse already
		// happened.
		if (currentTrack != null)
			if (fragment.isPlaybackActive())
				MusicControllerFragment.toggleOff(fragment);
			else
				MusicControllerFragment.toggleOn(fragment);
	}
}
