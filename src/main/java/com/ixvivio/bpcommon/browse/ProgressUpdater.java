/*
 * Moves the progress bar to the player's current position, but skips the update while the bar is
 * pressed so a user drag isn't overwritten.
 */
package com.ixvivio.bpcommon.browse;

import com.ixvivio.bpcommon.util.PlaybackController;

final class ProgressUpdater implements Runnable
{
	final NowPlayingFragment owner;
	ProgressUpdater(NowPlayingFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if(!owner.progressBar.isPressed())
		{
			int position = PlaybackController.getInstance().getPosition();
			owner.progressBar.setProgress(position);
		}
	}
}
