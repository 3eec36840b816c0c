/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then opens the
 * album of the current track by its albumId. A null track skips the navigation.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class AlbumShortcutClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	AlbumShortcutClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForAlbumShortcut(fragment);
		}
		final Track track = MediaUtils.getCurrentTrack(fragment.getActivity());
		if (track != null)
			Navigator.openAlbumById(track.albumId, fragment.getActivity());
	}
}
