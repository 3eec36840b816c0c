package com.ixvivio.bpcommon.browse;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Applies the preset chosen in the spinner to the shared Equalizer and moves all five sliders to
 * the resulting levels. Entry 0, the custom item, is ignored, so selecting it changes nothing;
 * this includes the setSelection(0) a slider touch makes. baseLevel is the lowest band level and
 * turns levels back into progress values.
 */
final class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
	final EqualizerFragment fragment;
	final short baseLevel;
	
	PresetSelectedListener(EqualizerFragment fragment, short baseLevel) {
		this.fragment = fragment;
		this.baseLevel = baseLevel;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			final Equalizer service = fragment.getEqualizer();
			if (position != 0) {
				if (service != null) {
					// Subtracting one gives the preset index, because initBands put the custom
					// item first.
					service.usePreset((short) (position - 1));
					// Each progress change also reaches that band's BandSeekBarListener, which
					// writes the level back to the effect and updates its dB label.
					if (AppUtils.hasIceCreamSandwich) {
						fragment.animateProgress(fragment.bandSeekBar0, service.getBandLevel((short) 0) - baseLevel);
						fragment.animateProgress(fragment.bandSeekBar1, service.getBandLevel((short) 1) - baseLevel);
						fragment.animateProgress(fragment.bandSeekBar2, service.getBandLevel((short) 2) - baseLevel);
						fragment.animateProgress(fragment.bandSeekBar3, service.getBandLevel((short) 3) - baseLevel);
						fragment.animateProgress(fragment.bandSeekBar4, service.getBandLevel((short) 4) - baseLevel);
					} else {
						fragment.bandSeekBar0.setProgress(service.getBandLevel((short) 0) - baseLevel);
						fragment.bandSeekBar1.setProgress(service.getBandLevel((short) 1) - baseLevel);
						fragment.bandSeekBar2.setProgress(service.getBandLevel((short) 2) - baseLevel);
						fragment.bandSeekBar3.setProgress(service.getBandLevel((short) 3) - baseLevel);
						fragment.bandSeekBar4.setProgress(service.getBandLevel((short) 4) - baseLevel);
					}
					fragment.presetSpinner.setSelection(position);
				}
			}
		} catch (UnsupportedOperationException e) {
			fragment.showUnsupportedError();
		} catch (IllegalArgumentException | IllegalStateException e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(fragment.getActivity(), R.string.Error_unknown, Style.ALERT);
		} catch (Throwable t) {
			AppUtils.logException(t);
			Crouton.cancelAllCroutons();
			Crouton.showText(fragment.getActivity(), R.string.Error_unknown, Style.ALERT);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}
}
