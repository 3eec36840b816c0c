/*
 * Click handler that collapses the controller fragment when autoCollapse is set, then opens the
 * current track's artist by name. A missing current track skips the navigation.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;

final class TagEditorClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	TagEditorClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse)
			MusicControllerFragment.collapseForTagEditor(fragment);
		final Track track = MediaUtils.getCurrentTrack(fragment.getActivity());
		if (track != null) {
			Navigator.openArtistByName(track.artist, fragment.getActivity());

		}

	}
}
