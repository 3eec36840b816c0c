/*
 * Applies a band's slider position to the shared Equalizer and shows the result in dB. It also
 * scales the slider and its labels up while the slider is dragged. EqualizerFragment.initBands
 * attaches one instance per band, passing the band index, the lowest band level and that band's
 * two labels.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.AppUtils;

final class BandSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final EqualizerFragment fragment;
	final short band;
	final short minLevel;
	final TextView barLabel;
	final TextView freqLabel;
	
	BandSeekBarListener(EqualizerFragment fragment, short band, short minLevel, TextView barLabel, TextView freqLabel) {
		this.fragment = fragment;
		this.band = band;
		this.minLevel = minLevel;
		this.barLabel = barLabel;
		this.freqLabel = freqLabel;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			final Equalizer service = fragment.getEqualizer();
			// Progress starts at 0, so adding minLevel maps it back to a band level: with a range
			// of -1500..1500 millibels, progress 1500 gives level 0. fromUser is not checked, so
			// programmatic setProgress calls and animations also write their level here.
			service.setBandLevel(band, (short) (minLevel + progress));
			// Levels are in millibels, and integer division by 100 truncates toward zero, so 250
			// shows "+2 dB" and -50 shows "0 dB".
			String initialText = ((service.getBandLevel(band) / 100) == 0 ? "0 dB" : (service.getBandLevel(band) / 100) > 0 ? "+" + (service.getBandLevel(band) / 100) + " dB" : (service.getBandLevel(band) / 100) + " dB");
			if (barLabel != null)
				barLabel.setText(initialText);
		} catch (UnsupportedOperationException e) {
			fragment.showUnsupportedError();
		} catch (Exception e) {

		}
	}

	@Override
	@SuppressLint("NewApi")
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (AppUtils.hasIceCreamSandwich) {
			seekBar.animate().scaleX(EqualizerFragment.pressedScale).setDuration(150L).start();

			barLabel.animate().scaleX(1.25f).scaleY(1.25f).setDuration(300L).start();
			freqLabel.animate().scaleX(1.25f).scaleY(1.25f).setDuration(300L).start();
		}

		// Set preset spinner to "custom":
		fragment.presetSpinner.setSelection(0);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (AppUtils.hasIceCreamSandwich) {
			seekBar.animate().scaleX(1.0f).setDuration(150L).start();

			barLabel.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).start();
			freqLabel.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).start();

		}
		// Set preset spinner to "custom":
		fragment.presetSpinner.setSelection(0);
	}
}
