/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then opens the
 * generic item menu for the current track, passed as a MediaItem. With no current track only the
 * collapse happens.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class EqualizerClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	EqualizerClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForEqualizer(fragment);
		}
		final Track track = MediaUtils.getCurrentTrack(fragment.getActivity());
		if (track != null) {
			ItemMenu.showItemMenu((MediaItem) track, fragment.getActivity());
		}
	}
}
