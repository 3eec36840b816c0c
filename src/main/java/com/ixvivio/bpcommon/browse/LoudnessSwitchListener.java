/*
 * Checkbox listener for the loudness enhancer. Checking fetches the effect from PlaybackController
 * if the fragment has none, enables it and restores the saved gain. Unchecking saves the live gain
 * and then disables it. The enabled flag is written to PlayerSettings only after the effect calls
 * succeed; any exception shows the not-supported alert instead.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.music.app.free.player.R;

final class LoudnessSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SoundEffectsFragment fragment;
    final SeekBar seek;
    LoudnessSwitchListener(SoundEffectsFragment fragment, SeekBar seek){
	this.fragment = fragment;
	this.seek = seek;
    }

    @Override
    public final void onCheckedChanged(CompoundButton chbx, boolean checked) {
	try {
	    seek.setEnabled(checked);
	    if (checked) {
		if (fragment.loudnessEnhancer == null)
		    fragment.loudnessEnhancer = PlaybackController.getInstance().getLoudnessEnhancer();
		// With no enhancer, the box and bar are reverted and the flag is stored as false. The
		// method then returns, so the write at the end cannot store true.
		if (fragment.loudnessEnhancer == null) {
		    fragment.showNotSupported(fragment.getString(R.string.amplifier_lowercase));
		    chbx.setChecked(false);
		    seek.setEnabled(false);
		    PlayerSettings.setLoudnessEnabled(fragment.getActivity(), false);
		    return;
		}
	    }

	    if (fragment.loudnessEnhancer != null){
		// The gain is saved only while the effect is still running, so disabling an already
		// disabled enhancer does not overwrite the stored gain.
		if (!checked && fragment.loudnessEnhancer.getEnabled()) {
		    PlayerSettings.setLoudnessGain(fragment.getActivity(), fragment.loudnessEnhancer.getTargetGain());
		}
		fragment.loudnessEnhancer.setEnabled(checked);
		// The gain is set after enabling, using the value stored by the seek listener or an
		// earlier disable.
		if (checked)
		    fragment.loudnessEnhancer.setTargetGain(PlayerSettings.getLoudnessGain(fragment.getActivity()));
	    }

	    PlayerSettings.setLoudnessEnabled(fragment.getActivity(), checked);
	} catch (Exception ex) {
	    fragment.showNotSupported(fragment.getString(R.string.amplifier_lowercase));
	}

    }
}
