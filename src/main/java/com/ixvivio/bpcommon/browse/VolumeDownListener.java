/*
 * Volume-down button handler: it lowers the music stream by one step, never below 0, then
 * refreshes the fragment's volume slider.
 */
package com.ixvivio.bpcommon.browse;

import android.media.AudioManager;
import android.view.View;

final class VolumeDownListener implements View.OnClickListener 
{
	final NowPlayingFragment owner;
	final AudioManager audioManager;
	VolumeDownListener(NowPlayingFragment ownerFragment, AudioManager audioManager) {
		this.owner = ownerFragment;
		this.audioManager = audioManager;
	}
	
	@Override
	public final void onClick(View v) {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume > 0) {
			currentVolume--;
			// Flags 0 changes the volume without showing the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
		// The slider is refreshed even when the volume was already 0 and nothing changed.
		owner.updateVolumeSlider();
	}
}
