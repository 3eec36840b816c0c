/*
 * Click handler that refreshes the controller fragment's state, collapses it when autoCollapse is
 * set, and then opens the track menu for the current track.
 */
package com.music.app.free.player.genre;

import android.app.Activity;
import android.view.View;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class AddToPlaylistClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	AddToPlaylistClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		this.fragment.refreshState();
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForAddToPlaylist(fragment);
		}
		final Track track = MediaUtils.getCurrentTrack(fragment.getActivity());
		// When there is no current track the click ends silently, after any collapse has already
		// run.
		if (track != null) {
			ItemMenu.showTrackMenu(track, (Activity) fragment.getActivity());
		}
	}
}
