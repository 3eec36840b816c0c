/*
 * Binder handed to bound clients, letting them reach the sleep timer service, check whether it is
 * counting down and read the remaining time as minutes and seconds.
 */
package com.ixvivio.bpcommon;

import android.os.Binder;

public final class SleepTimerBinder extends Binder 
{
	public final SleepTimerService2 service;
	public SleepTimerBinder(final SleepTimerService2 service){
		this.service = service;
	}
	public final boolean isTimerRunning(){
		return service.timerRunning;
	}
	public final String getFormattedTime(){
		return SleepTimerService2.formatTime(service.getRemainingMillis());
	}
	
}
