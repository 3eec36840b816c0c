package com.ixvivio.bpcommon;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.ixvivio.blackplayer.aosp.HeadsetPlugReciever;
import com.ixvivio.bpcommon.util.PlaybackController;

/**
 * The headset receiver the service registers while playing: audio becoming noisy (headset
 * unplugged) pauses playback; plug events are handled as by HeadsetPlugReciever.
 */
public class HeadsetReceiver extends HeadsetPlugReciever {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			PlaybackController.getInstance().pause();
		} else {
			super.onReceive(context, intent);
		}
	}
}
