package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.blackplayer.actions.Navigator;

final class EffectsClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	EffectsClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	/**
	 * Collapses when autoCollapse is set, then opens the search screen. No current track is needed.
	 */
	public final void onClick(View view) {
		if (fragment.autoCollapse)
			MusicControllerFragment.collapseForEffects(fragment);
		Navigator.openEffects(fragment.getActivity());
	}
}
