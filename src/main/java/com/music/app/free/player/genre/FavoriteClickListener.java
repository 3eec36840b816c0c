/*
 * Click handler that toggles the current track's favorite state through PlaylistManager and
 * relabels the clicked view to offer the opposite action. The collapse runs before refreshState
 * here, the reverse of the order in AddToPlaylistClickListener and ToggleClickListener.
 */
package com.music.app.free.player.genre;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

final class FavoriteClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	FavoriteClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (fragment.autoCollapse) {
			MusicControllerFragment.collapseForFavorite(fragment);
		}
		this.fragment.refreshState();
		Track curTrack = MediaUtils.getCurrentTrack(this.fragment.getActivity());
		if (curTrack != null) {
			// If a favorite
			if (PlaylistManager.isFavorite(curTrack, (Context) fragment.getActivity())) {
				if (PlaylistManager.removeFavorite(curTrack, this.fragment.getActivity())) {
					((TextView) view).setText(R.string.Add_To_Favorites_short);
				}
			} else if (PlaylistManager.addFavorite(curTrack, this.fragment.getActivity())) {
				((TextView) view).setText(R.string.Remove_Favorites_short);
			}
		}
	}
}
