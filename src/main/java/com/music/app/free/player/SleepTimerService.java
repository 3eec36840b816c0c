/*
 * Binds the shared sleep-timer service logic to this app's SleepTimerActivity.
 */
package com.music.app.free.player;

import com.ixvivio.bpcommon.SleepTimerService2;
import com.music.app.free.player.activities.SleepTimerActivity;

public class SleepTimerService extends SleepTimerService2 {

	@Override
	protected final Class getActivityClass() {
		return SleepTimerActivity.class;
	}

}
