/*
 * Turns system audio broadcasts into PlaybackController calls: audio becoming noisy pauses, and
 * each media button press maps to a controller action. Buttons act on the controller when media is
 * ready or the "media_button_start" preference is off; otherwise a press goes to
 * Navigator.startPlayback. Only key-down events count, so one press fires one action.
 */
package com.ixvivio.blackplayer.aosp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.util.PlaybackController;

/**
 * Receives audio-becoming-noisy and media button broadcasts.
 * 
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	private static String TAG = "BlackPlayer - Musicintent Reciever";
	/**
	 * Static, so it is shared across receiver instances; 0 means no headset press is waiting for a
	 * double click.
	 */
	private static long lastClickTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			PlaybackController.getInstance().pause();
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)
				&& intent.getExtras() != null) {

			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				PlaybackController controller = PlaybackController.getInstance();
				// The preference defaults to true, so until media is ready a button press starts
				// playback instead of being dispatched.
				if (controller.mediaReady || (context != null && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"media_button_start", true))) {
					switch (event.getKeyCode()) {
	
					case KeyEvent.KEYCODE_HEADSETHOOK:
						// a second press within 700 ms skips to the next track
						if (lastClickTime != 0
								&& (System.currentTimeMillis() - lastClickTime) < 700l) {
							// Resetting to 0 makes a third quick press toggle again. For presses
							// at 1000, 1500 and 2300 ms, the first toggles, the second skips and
							// the third toggles.
							lastClickTime = 0;
							controller.playNext();
						} else {
							lastClickTime = System.currentTimeMillis();
							controller.togglePlayPause();
						}
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						controller.togglePlayPause();
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						controller.startCurrent();

						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_CLOSE:
					case KeyEvent.KEYCODE_MEDIA_EJECT:
						controller.pause();
						break;
					// Stop is handled as a pause, like close and eject.
					case KeyEvent.KEYCODE_MEDIA_STOP:
						controller.pause();
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						controller.playNext();
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						controller.previousOrRestart();
						break;
					case KeyEvent.KEYCODE_MEDIA_REWIND:
						controller.seekBackward();
						break;
					case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
						controller.seekForward();
						break;
					}
				} else {
					Navigator.startPlayback(context);
				}
			}
		} 
	}

}
