/*
 * Runs on the timer thread and posts the activity's UI updater to the remaining-time view's
 * handler, so the screen refreshes on the main thread.
 */
package com.music.app.free.player.activities;

import java.util.TimerTask;

final class SleepTimerTask extends TimerTask {
	final SleepTimerActivity activity;
	
	SleepTimerTask(final SleepTimerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.service != null && activity.remainingText != null) {
			activity.remainingText.getHandler().post(activity.uiUpdater);
		}
	}
}
