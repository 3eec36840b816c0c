/*
 * Seek bar listener for the loudness enhancer. While the bar is dragged, each progress value is
 * applied as the target gain and shown in mDB. When the drag ends, the enhancer's current gain is
 * saved to PlayerSettings.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.PlayerSettings;

final class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment fragment;
    final SeekBar seeker;
    final TextView text;
    LoudnessSeekListener(SoundEffectsFragment fragment, SeekBar seeker, TextView text){
	this.fragment = fragment;
	this.seeker = seeker;
	this.text = text;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
	try {
	    if (fragment.loudnessEnhancer != null)
		PlayerSettings.setLoudnessGain(fragment.getActivity(), fragment.loudnessEnhancer.getTargetGain());
	} catch (Throwable ex) { }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	try {
	    if (fragment.loudnessEnhancer != null)
		fragment.loudnessEnhancer.setTargetGain(progress);
	}catch (Exception ex) { 
	    // Moving the bar to 0 re-enters this method with progress 0. The gain is also set to 0
	    // directly, and the label ends at 0 mDB.
	    seeker.setProgress(0);
	    try {
		if (fragment.loudnessEnhancer != null)
		    fragment.loudnessEnhancer.setTargetGain(0);
	    } catch (Exception ex2) { }
	    progress = 0;
	}
	text.setText(progress + " mDB");
    }
}
