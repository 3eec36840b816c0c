/*
 * Connects SleepTimerActivity to the sleep timer service. On connection it stores the binder,
 * marks the activity bound and sets the timer screen to match the service state. On disconnection
 * it only clears the bound flag.
 */
package com.music.app.free.player.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.ixvivio.bpcommon.SleepTimerBinder;
import com.music.app.free.player.R;

final class SleepTimerServiceConnection implements ServiceConnection {
	final SleepTimerActivity activity;
	
	SleepTimerServiceConnection(final SleepTimerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		activity.service = (SleepTimerBinder) service;
		activity.bound = true;
		// When a timer is running, the screen shows the remaining time and the add-time button,
		// and the start button turns into stop. Otherwise the minute input and the start label
		// come back, and the countdown and add-time button are hidden.
		if (activity.service != null && activity.service.isTimerRunning()) {
			activity.remainingText.setVisibility(View.VISIBLE);
			activity.minuteInput.setVisibility(View.INVISIBLE);
			activity.remainingText.setText(activity.service.getFormattedTime());
			activity.addTimeButton.setVisibility(View.VISIBLE);
			activity.startButton.setText(R.string.Sleeptimer_stop);
		} else {
			activity.remainingText.setVisibility(View.INVISIBLE);
			activity.minuteInput.setVisibility(View.VISIBLE);
			activity.addTimeButton.setVisibility(View.INVISIBLE);
			activity.startButton.setText(R.string.Sleeptimer_start);
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.bound = false;
	}
}
