/*
 * Delayed resume posted by CallStateListener after a call ends: it restarts the current track only
 * if the player is still paused on the track id recorded when it was posted.
 */
package com.ixvivio.bpcommon;

import com.ixvivio.bpcommon.util.PlaybackController;

final class StopIfIdleRunnable implements Runnable
{
	int trackId;
	final PlaybackService owner;
	
	StopIfIdleRunnable(final PlaybackService service){
		this.owner = service;
	}
	@Override
	public final void run() {
		if(!PlaybackController.getInstance().playing && PlaybackController.getInstance().currentTrackId == trackId){
			PlaybackController.getInstance().startCurrent();
		}
	}
}
