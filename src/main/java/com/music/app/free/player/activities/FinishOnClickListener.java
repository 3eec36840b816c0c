/*
 * Closes SleepTimerActivity by calling finish, whichever view was clicked.
 */
package com.music.app.free.player.activities;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
	final SleepTimerActivity activity;

	FinishOnClickListener(final SleepTimerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
