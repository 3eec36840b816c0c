/*
 * Keeps a headset-plug receiver registered in a background service while the analog_start
 * preference is on. syncService compares that preference with the static running flag and starts
 * or stops the service to match. onCreate stops the service at once if the preference is off, and
 * onDestroy clears the flag and unregisters the receiver.
 */
package com.ixvivio.bpcommon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixvivio.blackplayer.aosp.HeadsetPlugReciever;
import com.ixvivio.bpcommon.util.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlugService extends Service
{
	private final HeadsetPlugReciever headsetReceiver = new HeadsetPlugReciever();
	private final static IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	/**
	 * Static so syncService can tell, without binding, whether an instance exists; set in onCreate
	 * and cleared in onDestroy.
	 */
	private final static AtomicBoolean running = new AtomicBoolean(false);

	@Override
	public void onCreate() {
		super.onCreate();
		running.set(true);
		if(isAnalogStartEnabled(this)){
			try {
				 registerReceiver(headsetReceiver, headsetFilter);
			} catch (Throwable e) {
				AppUtils.logException(e);
			}
		}
		else this.stopSelf();
	}
	public static final void syncService(final Context c){
		if(isAnalogStartEnabled(c)){
			if(!running.get())
				c.startService(new Intent(c,PlugService.class));			
		}
		else{
			if(running.get())
				c.stopService(new Intent(c,PlugService.class));
		}			
	}

	public static final boolean isAnalogStartEnabled(final Context c){
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean("analog_start", false);
	}
	@Override
	public void onDestroy() {
		running.set(false);
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, as
		// when onCreate found the preference off or registration failed.
		try {
			unregisterReceiver(headsetReceiver);				
		} catch (IllegalArgumentException e) {
			// Was not registered
		}catch (Throwable e) {
			AppUtils.logException(e);
		}
	}
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
