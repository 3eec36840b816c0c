/*
 * Seek bar listener for virtualizer strength. Each change fetches the effect from
 * PlaybackController, sets the strength and updates the percentage label. Any failure shows the
 * not-supported alert, disables the bar and unchecks the box.
 */
package com.ixvivio.bpcommon.browse;

import android.media.audiofx.Virtualizer;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.PlaybackController;

final class VirtualizerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment fragment;
    final TextView text;
    final SeekBar seek;
    final CompoundButton chbx;
    VirtualizerSeekListener (SoundEffectsFragment fragment, TextView text, SeekBar seek, CompoundButton chbx){
	this.fragment = fragment;
	this.text = text;
	this.seek = seek;
	this.chbx = chbx;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	try {
	    // Fetched on every change instead of being cached in the fragment.
	    Virtualizer virtualizer = PlaybackController.getInstance().getVirtualizer();
	    if (virtualizer != null)
		virtualizer.setStrength((short) progress);
	    // The label changes only if no exception was thrown: 350 shows as 35 %.
	    if (progress == 0)
		text.setText("0 %");
	    else
		text.setText((int) ((progress / 1000.0f)*100) + " %");
	} catch (UnsupportedOperationException ex) {
	    fragment.showNotSupported("Virtualizer");
	    seek.setEnabled(false);
	    // Unchecking fires VirtualizerSwitchListener, which normally disables the effect and
	    // stores the flag as false.
	    chbx.setChecked(false);
	} catch (Throwable ex) {
	    fragment.showNotSupported("Virtualizer");
	    seek.setEnabled(false);
	    chbx.setChecked(false);
	}
    }
}
