/*
 * Long-press handler on the now-playing screen that opens the lyrics dialog for the track
 * currently playing.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.view.LyricsDialogFragment;

final class MenuLongClickListener implements View.OnLongClickListener {
	final NowPlayingFragment owner;
	MenuLongClickListener(final NowPlayingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onLongClick(View arg0) {
		LyricsDialogFragment.showDialog(MediaUtils.getCurrentTrack(owner.getActivity()), owner.getActivity());
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}
}
