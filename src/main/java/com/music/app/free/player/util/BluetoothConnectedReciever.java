/*
 * Starts MusicService when Bluetooth reports an A2DP connection or an ACL link, but only if the
 * "bluetooth_start" preference is on and PlaybackController is not playing. The A2DP state change
 * starts the service at once, while an ACL connection schedules the same start through
 * AlarmManager.
 */
package com.music.app.free.player.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.MusicService;

public class BluetoothConnectedReciever extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null)
			return;

		if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
			// -1 is the fallback when the extra is missing, and it never matches STATE_CONNECTED.
			int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);

			if (state == BluetoothA2dp.STATE_CONNECTED && isBluetoothStartEnabled(context)
					&& !PlaybackController.getInstance().playing) {
				
				Intent startIntent = new Intent(context, MusicService.class);
				startIntent.putExtra("remote_action", 2);
				context.startService(startIntent);
			}
		}

		if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
			if (isBluetoothStartEnabled(context) && !PlaybackController.getInstance().playing) {				
				Intent startIntent = new Intent(context, MusicService.class);
				startIntent.putExtra("remote_action", 2);
				// Request code 0 with no flags. The alarm fires the service start 2700 ms of
				// elapsed realtime later and wakes the device if it is asleep.
				PendingIntent pi = PendingIntent.getService(context, 0, startIntent, 0);
				AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + 2700), pi);
			}
		}

	}
	
	/**
	 * Reads "bluetooth_start" from the default shared preferences and treats an unset value as
	 * off. A null context counts as enabled.
	 */
	private static boolean isBluetoothStartEnabled(Context context){
		if(context == null)
			return true;
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetooth_start", false);
	}
}
