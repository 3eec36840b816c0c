/*
 * Reacts to headset plug and boot broadcasts. Plugging in a wired headset starts playback when the
 * analog start option is on and nothing is playing, and boot completion syncs PlugService.
 */
package com.ixvivio.blackplayer.aosp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.PlugService;
import com.ixvivio.bpcommon.util.PlaybackController;

public class HeadsetPlugReciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Skipping the sticky plug broadcast replayed at registration stops the current plug state
		// from counting as a new plug-in.
		if (isInitialStickyBroadcast() || intent == null
				|| intent.getAction() == null)
			return;

		// Analog plug
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)
				&& PlugService.isAnalogStartEnabled(context)) {
			switch (intent.getIntExtra("state", -1)) {
			case 1: // HEADSET
				if (!PlaybackController.getInstance().playing)
					Navigator.startPlayback(context);
				break;
			case 0: // UNPLUGGED
				break;
			}

		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// SYNC SERVICE
			PlugService.syncService(context);
		}
	}
}
