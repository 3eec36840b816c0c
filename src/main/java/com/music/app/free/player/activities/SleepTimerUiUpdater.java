/*
 * Refreshes the sleep timer screen on the main thread when SleepTimerTask posts it. While the
 * service reports a running timer, it shows the formatted remaining time and the add-time and stop
 * controls, and hides the minute input. Otherwise it restores the minute input and the start label
 * and hides the countdown and the add-time button.
 */
package com.music.app.free.player.activities;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.music.app.free.player.R;

final class SleepTimerUiUpdater implements Runnable {
	final SleepTimerActivity activity;
	
	SleepTimerUiUpdater(final SleepTimerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.service != null && activity.service.isTimerRunning()) {
			activity.remainingText.setVisibility(View.VISIBLE);
			activity.minuteInput.setVisibility(View.INVISIBLE);
			activity.remainingText.setText(activity.service.getFormattedTime());
			activity.addTimeButton.setVisibility(View.VISIBLE);
			activity.startButton.setText(R.string.Sleeptimer_stop);
		} else {
			// The minute input fades in over 220 ms only when it was hidden, so repeated ticks
			// while the timer is stopped do not replay the animation.
			if (activity.minuteInput.getVisibility() == View.INVISIBLE) {
				AlphaAnimation transitionFrom = new AlphaAnimation(0.f, 1.f);
				transitionFrom.setDuration(220);
				activity.minuteInput.startAnimation(transitionFrom);
			}
			activity.remainingText.setVisibility(View.INVISIBLE);
			if (activity.remainingText.getVisibility() == View.VISIBLE) {
				AlphaAnimation trans = new AlphaAnimation(1.f, 0.f);
				trans.setDuration(220);
				activity.remainingText.startAnimation(trans);
			}
			activity.minuteInput.setVisibility(View.VISIBLE);
			activity.startButton.setText(R.string.Sleeptimer_start);
			// The add-time button fades out over 220 ms only if it was still showing, then it is
			// hidden.
			if (activity.addTimeButton.getVisibility() == View.VISIBLE) {
				AlphaAnimation transition = new AlphaAnimation(1.f, 0.f);
				transition.setDuration(220);
				activity.addTimeButton.startAnimation(transition);
			}
			activity.addTimeButton.setVisibility(View.INVISIBLE);
		}
	}
}
