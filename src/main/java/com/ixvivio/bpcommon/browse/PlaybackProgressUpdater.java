package com.ixvivio.bpcommon.browse;

import com.ixvivio.bpcommon.util.PlaybackController;

/**
 * Once-per-second refresh of the seek bar and elapsed time. It posts itself again each time;
 * onPause removes it from the handler.
 */
final class PlaybackProgressUpdater implements Runnable {
	final NowPlayingFragment owner;

	PlaybackProgressUpdater(NowPlayingFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Skipped while the bar is pressed, so a user drag is not overwritten.
		if (!owner.progressBar.isPressed()) {
			int position = PlaybackController.getInstance().getPosition();
			owner.progressBar.setProgress(position);
			owner.elapsedText.setText(NowPlayingFragment.formatTime(position));
		}
		owner.handler.postDelayed(this, 1000);
	}
}
