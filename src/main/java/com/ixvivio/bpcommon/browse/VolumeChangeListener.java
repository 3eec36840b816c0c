/*
 * Seek bar listener that sets the music stream volume from the fragment's volume bar.
 */
package com.ixvivio.bpcommon.browse;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment fragment;
    VolumeChangeListener(SoundEffectsFragment fragment ) {
	this.fragment = fragment;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	// Only user drags are applied. The setProgress calls from syncVolumeBar also reach this
	// method, and forwarding them would write the volume back.
	if (fromUser) {
	    try {
		// Flags 0 changes the volume without showing the system volume panel.
		fragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	    } catch (SecurityException ex) {
		// A refused volume change shows one generic error alert, replacing any alert already
		// shown.
		Crouton.cancelAllCroutons();
		Crouton.showText(fragment.getActivity(), R.string.Error_unknown, Style.ALERT);
	    }
	}
    }
}
