/*
 * Polls the remaining track time every 2.3 seconds. Under 6600 ms it asks the service to schedule
 * a fade-out, and under 300 ms it cancels the crossfade instead. The done latch makes either
 * action happen at most once per timer.
 */
package com.ixvivio.bpcommon;

import android.os.CountDownTimer;

import com.ixvivio.bpcommon.util.PlaybackController;

final class FadeOutTimer extends CountDownTimer
{
	final PlaybackService owner;
	private boolean done = false;
	
	FadeOutTimer(final PlaybackService service, final long millisInFuture) {
		super(millisInFuture, 2300);
		this.owner = service;
	}

	@Override
	public final void onFinish() {}

	@Override
	public final void onTick(long millisUntilFinished) {
		if(done)return;
		synchronized (PlaybackService.timerLock) {
			final int r = PlaybackController.getInstance().getRemainingTime();
			if(r < 300){
				owner.cancelCrossfade();
				done = true;
			} else if(r < 6600){
				owner.scheduleFadeOut();
				done = true;
			}
		}
	}

}
