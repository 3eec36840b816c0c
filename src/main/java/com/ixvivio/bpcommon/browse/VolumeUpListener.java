/*
 * Volume-up button handler: it raises the music stream by one step, up to the stream's maximum,
 * then refreshes the fragment's volume slider.
 */
package com.ixvivio.bpcommon.browse;

import android.media.AudioManager;
import android.view.View;

final class VolumeUpListener implements View.OnClickListener 
{
	final NowPlayingFragment owner;
	final AudioManager audioManager;
	VolumeUpListener(NowPlayingFragment ownerFragment, AudioManager audioManager) {
		this.owner = ownerFragment;
		this.audioManager = audioManager;
	}
	
	@Override
	public final void onClick(View v) {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// At the maximum, for example 15 of 15, nothing is set, but the slider still refreshes.
		if (currentVolume < maxVolume) {
			currentVolume++;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
		owner.updateVolumeSlider();
	}
}
