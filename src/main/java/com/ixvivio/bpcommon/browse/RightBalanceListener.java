/*
 * Listener for the right balance bar: progress / 100 becomes the right gain, sent together with
 * the left bar's current value.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.PlaybackController;

final class RightBalanceListener implements SeekBar.OnSeekBarChangeListener {
    final SoundEffectsFragment frag;
    final TextView text;
    RightBalanceListener (SoundEffectsFragment frag, TextView text){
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
	// setVolume takes both channels at once, so the left bar is read on every change. Right 60
	// with left 100 gives setVolume(1.0, 0.6).
	float leftValue = frag.leftBalanceBar.getProgress() * 0.01f;
	PlaybackController.getInstance().setVolume(leftValue, progress * 0.01f);
    }
}
