/*
 * Seek bar listener for bass boost strength. Each progress change goes to the fragment's shared
 * BassBoost effect and is shown as a percentage. If the effect rejects the value, the bar is
 * disabled, its checkbox is unchecked and the stored bass boost settings are reset through
 * PlayerSettings.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.PlayerSettings;

final class BassBoostSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment fragment;
    final SeekBar bar;
    final CompoundButton chbx;
    final TextView text;
    BassBoostSeekListener (SoundEffectsFragment fragment, SeekBar seek, CompoundButton chbx, TextView text){
	this.fragment = fragment;
	this.bar = seek;
	this.chbx = chbx;
	this.text = text;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
	try {
	    // A null effect means bass boost was never acquired, so only the label below changes.
	    if (fragment.bassBoost != null)
		fragment.bassBoost.setStrength((short) progress);
	} catch (UnsupportedOperationException ex) {
	    fragment.showBassBoostNotSupported();
	    bar.setEnabled(false);
	    // Unchecking fires the BassBoostSwitchListener that the fragment attached to this
	    // checkbox, which disables the effect and stores the flag as false.
	    chbx.setChecked(false);
	    PlayerSettings.resetBassBoost(fragment.getActivity());
	} catch (Exception ex2) {
	    Toast.makeText(fragment.getActivity(), "Error starting BassBoost", Toast.LENGTH_SHORT).show();
	    bar.setEnabled(false);
	    chbx.setChecked(false);
	    PlayerSettings.resetBassBoost(fragment.getActivity());
	}
	// Strength is shown on a 0 to 1000 scale, truncated to an int: 250 gives (250 / 1000) * 100 =
	// 25 %. The label is updated even when the strength call failed.
	if (progress == 0)
	    text.setText("0 %");
	else
	    text.setText((int) ((progress / 1000.0f)*100) + " %");
    }
}
