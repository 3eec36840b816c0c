/*
 * Applies drags of the volume slider to the music stream and ignores progress set from code; the
 * slider's progress is used directly as the stream's volume index.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener 
{

	final NowPlayingFragment owner;
	VolumeSeekBarListener(NowPlayingFragment ownerFragment) {
		this.owner = ownerFragment;
	}
	
	@Override
	public final void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
		if (fromUser) {
			try {
				final AudioManager audio = (AudioManager) owner.getActivity().getSystemService(Context.AUDIO_SERVICE);
				// Flags 0 applies the change without showing the system volume panel.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			} catch(SecurityException e) {
				Crouton.cancelAllCroutons();
				Crouton.showText(owner.getActivity(), R.string.Error_unknown, Style.ALERT);
			}
		} 
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
