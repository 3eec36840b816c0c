/*
 * Countdown behind the sleep timer, ticking once a second to copy the remaining time into the
 * service and its foreground notification. On finish, it either pauses playback at once or, when
 * finishing the track is enabled and music is playing, sets waitingForTrackEnd and turns crossfade
 * off. Every update holds the service's lock.
 */
package com.ixvivio.bpcommon;

import android.os.CountDownTimer;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.R;

final class SleepCountdown extends CountDownTimer {

	final SleepTimerService2 sleepService;
	SleepCountdown(SleepTimerService2 service,long remainingTime)
	{
		super(remainingTime,1000L);
		this.sleepService = service;
	}
	
	@Override
	public final void onTick(long millisUntilFinished){
		synchronized (sleepService.lock) {
			sleepService.remainingMillis = millisUntilFinished;
			sleepService.showNotification(millisUntilFinished);
			sleepService.timerRunning = true;	
		}
	}
	@Override
	public final void onFinish()
	{
		synchronized (sleepService.lock) {
			if(SleepTimerService2.isSleepTimerFinishEnabled(sleepService)){
				// The deferred pause is done by SleepTimerService2.onPlayerStateChanged once the
				// player reports state 1 while waitingForTrackEnd is set.
				if(PlaybackController.getInstance().playing){
					//let track finish
					sleepService.waitingForTrackEnd = true;
					sleepService.notificationBuilder.setContentTitle(sleepService.getString(R.string.Sleeptimer_Wait_For_Track));
			 		sleepService.startForeground(53561, sleepService.notificationBuilder.build());
					PlaybackController.getInstance().setCrossfade(false);
				}
				else{
					sleepService.stopForeground(true);
				}
			}
			else {
				PlaybackController.getInstance().pause();
				sleepService.stopForeground(true);
			}
			sleepService.remainingMillis = 0L;
			sleepService.timerRunning = false;
		}
	}
}
