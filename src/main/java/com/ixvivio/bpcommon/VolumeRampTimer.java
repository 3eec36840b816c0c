/*
 * Checks the remaining track time each second. Once it falls below the service's crossfade
 * threshold, it starts a custom crossfade 100 ms shorter than what remains, then cancels the
 * fade-out; under 200 ms it only cancels. For example, 3000 ms left starts a 2900 ms crossfade.
 */
package com.ixvivio.bpcommon;

import android.os.CountDownTimer;

import com.ixvivio.bpcommon.util.PlaybackController;

final class VolumeRampTimer extends CountDownTimer
{
	final PlaybackService owner;
	
	VolumeRampTimer(final PlaybackService service, final long millisInFuture) {
		super(millisInFuture, 1000);
		this.owner = service;
	}

	@Override
	public final void onFinish() {}

	@Override
	public final void onTick(long millisUntilFinished) 
	{
		final int r =  PlaybackController.getInstance().getRemainingTime();
		if(r < 200){ // Stop timer
			owner.cancelFadeOut();
		} else if(r < owner.crossfadeThresholdMs){
			PlaybackController.getInstance().crossfadeCustom(r-100);
			owner.cancelFadeOut();
		}
	}
}
