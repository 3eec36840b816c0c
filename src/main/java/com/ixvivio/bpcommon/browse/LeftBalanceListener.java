/*
 * Listener for the left balance bar: progress / 100 becomes the left gain, sent together with the
 * right bar's current value.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.PlaybackController;

final class LeftBalanceListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment frag;
    final TextView text;
    LeftBalanceListener (SoundEffectsFragment frag, TextView text){
	this.frag = frag;
	this.text = text;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	text.setText(progress + " %");
	// setVolume takes both channels at once, so the other bar is read on every change. Left 80
	// with right 100 gives setVolume(0.8, 1.0).
	float rightValue = frag.rightBalanceBar.getProgress() * 0.01f;
	PlaybackController.getInstance().setVolume(progress * 0.01f, rightValue);
    }
}
