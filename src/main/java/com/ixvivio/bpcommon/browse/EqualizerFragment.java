/*
 * Runs a five-band equalizer screen with an enable switch, a preset spinner and five sliders, each
 * with a level label and a frequency label, all driving the Equalizer held by PlaybackController.
 * onActivityCreated binds the views. onResume then pushes the stored enabled state into the
 * switch, and when it is on, initBands loads the presets, applies the stored settings and attaches
 * a BandSeekBarListener to each slider and a PresetSelectedListener to the spinner. Turning the
 * switch on reruns initBands; turning it off saves the settings and disables the effect. onDestroy
 * saves the settings and may release the effect.
 */
package com.ixvivio.bpcommon.browse;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer fragment
 */
public final class EqualizerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	private CompoundButton enableCheckBox;
	private View presetsImage;
	/**
	 * Package-visible so PresetSelectedListener can move them; each slider's progress is its band
	 * level minus the lowest band level.
	 */
	SeekBar bandSeekBar0, bandSeekBar1, bandSeekBar2, bandSeekBar3, bandSeekBar4;
	/**
	 * Entry 0 is the custom item added by initBands, and entry n is the effect's preset n - 1.
	 */
	Spinner presetSpinner;
	private TextView[] freqLabels;
	private TextView[] barLabels;
	
	/** Scale for the pressed seekbar */
	static final float pressedScale = AppUtils.hasLollipop ? 1.3f : 1.7f;
	private boolean enabledFlag = false;
	private final static TimeInterpolator interpolator = new LinearOutSlowInInterpolator();

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_equalizer2, container, false);
	}
	
	
	@Override
	public final void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		Typeface typeface = TypefaceManager.getLightTypeface(getActivity());
		
		TextView textView = (TextView) getView().findViewById(R.id.tv_equalizer_warning);
		if (textView != null) {
			// The warning is hidden on JellyBean MR2 and later, or in landscape (orientation value
			// 2); otherwise it is kept and given the light typeface.
			if (AppUtils.hasJellyBeanMr2 || getResources().getConfiguration().orientation == 2)
				textView.setVisibility(View.GONE);
			else 
				textView.setTypeface(typeface);
		}
		
		presetsImage = getView().findViewById(R.id.img_equalizer_presets);
		if (presetsImage != null) {
			presetsImage.setVisibility(View.GONE);
		}
		
		// The switch, sliders and labels are used without null checks, so the layout must contain
		// every one of these ids.
		enableCheckBox = (CompoundButton) getView().findViewById(R.id.chbx_equalizer_enable);
		enableCheckBox.setTypeface(typeface);
		
		bandSeekBar0 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer1);
		bandSeekBar1 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer2);
		bandSeekBar2 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer3);
		bandSeekBar3 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer4);
		bandSeekBar4 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer5);

		presetSpinner = (Spinner) getView().findViewById(R.id.spinner_equalizer_presets);
		
		barLabels = new TextView[5];
		freqLabels = new TextView[5];

		barLabels[0] = (TextView) getView().findViewById(R.id.tv_equalizer_bar0);
		freqLabels[0] = (TextView) getView().findViewById(R.id.tv_equalizer_freq0);
		barLabels[0].setTypeface(typeface);
		freqLabels[0].setTypeface(typeface);
		
		barLabels[1] = (TextView) getView().findViewById(R.id.tv_equalizer_bar1);
		freqLabels[1] = (TextView) getView().findViewById(R.id.tv_equalizer_freq1);
		barLabels[1].setTypeface(typeface);
		freqLabels[1].setTypeface(typeface);
		
		barLabels[2] = (TextView) getView().findViewById(R.id.tv_equalizer_bar2);
		freqLabels[2] = (TextView) getView().findViewById(R.id.tv_equalizer_freq2);
		barLabels[2].setTypeface(typeface);
		freqLabels[2].setTypeface(typeface);
		
		barLabels[3] = (TextView) getView().findViewById(R.id.tv_equalizer_bar3);
		freqLabels[3] = (TextView) getView().findViewById(R.id.tv_equalizer_freq3);
		barLabels[3].setTypeface(typeface);
		freqLabels[3].setTypeface(typeface);
		
		barLabels[4] = (TextView) getView().findViewById(R.id.tv_equalizer_bar4);
		freqLabels[4] = (TextView) getView().findViewById(R.id.tv_equalizer_freq4);
		barLabels[4].setTypeface(typeface);
		freqLabels[4].setTypeface(typeface);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// refresh seekbar ranges, spinner selection:
		enableCheckBox.setOnCheckedChangeListener(null);
		try {
			if (EffectsHelper.isEqualizerEnabled(getActivity())) {
				// Sliders are set without animation here; if initialization fails, the switch is
				// shown off while the stored flag stays on.
				if (initBands(false)) {
					enableCheckBox.setChecked(true);
					setControlsEnabled(true, false);
				} else {
					setControlsEnabled(false, false);
					enableCheckBox.setChecked(false);
				}
			} else {
				setControlsEnabled(false, false);
				enableCheckBox.setChecked(false);
			}
		} catch (Exception e) {
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.", Style.ALERT);
			AppUtils.logException(e);
		} catch (Throwable t) {
			
		}
		enableCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Initialize SeekBars with initial values. Also set up preset selected
	 * listener.
	 * @param animate whether the seekbars are animated to their values
	 * @return <code>true</code> if successful.
	 */
	private boolean initBands(boolean animate) {
		Equalizer service = null;
		short minLevel;
		short maxLevel;
		try {
			// A null equalizer counts as unsupported, and errors while reading the range end
			// initialization before any view is touched.
			service = PlaybackController.getInstance().getEqualizer();
			if (service == null) {
				showUnsupportedError();
				return false;
			}
			// Index 0 of getBandLevelRange is the lowest level in millibels and becomes the zero
			// point of every slider.
			minLevel = service.getBandLevelRange()[0];
			maxLevel = service.getBandLevelRange()[1];
		} catch (UnsupportedOperationException e) {
			showUnsupportedError();
			return false;
		} catch (RuntimeException e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.", Style.ALERT);
			return false;
		}

		// Load presets
		List<String> list = new ArrayList<String>(service.getNumberOfPresets() + 1);
		list.add(getString(R.string.preset_custom));
		for (short i = 0; i < service.getNumberOfPresets(); i++) {
			list.add(service.getPresetName(i));
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.listitem_spinneritem, list);
		presetSpinner.setAdapter(adapter);

		presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(this, minLevel));

		// apply the stored settings and enable the equalizer
		try {
			// Stored settings are applied before the loop below, so the sliders show the applied
			// levels; a false result is reported as unsupported.
			if (!EffectsHelper.applyEqualizerSettings(service, getActivity())) {
				showUnsupportedError();
				return false;
			} else {
				service.setEnabled(true);
			}
		} catch (UnsupportedOperationException e) {
			showUnsupportedError();
			return false;
		} catch (IllegalStateException e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.", Style.ALERT);
			AppUtils.logException(e);
			return false;
		}

		// the layout has five bands
		for (short band = 0; band < 5; band++) {
			final TextView freqLabel = freqLabels[band];
			final TextView barLabel = barLabels[band];
			
			// getCenterFreq returns milliHertz, so dividing by 1000 turns 60000 into "60 Hz".
			freqLabel.setText((service.getCenterFreq(band) / 1000) + " Hz");

			SeekBar currentSeekBar = band == 0 ? bandSeekBar0 : band == 1 ? bandSeekBar1 : band == 2 ? bandSeekBar2 : band == 3 ? bandSeekBar3 : bandSeekBar4;
			// The maximum is the width of the level range, e.g. -1500..1500 gives 3000, so
			// progress 0 is the lowest level.
			currentSeekBar.setMax(maxLevel - minLevel);
			if (AppUtils.hasJellyBean && animate) {
				animateProgress(currentSeekBar, service.getBandLevel(band) - minLevel);
			} else {
				currentSeekBar.setProgress(service.getBandLevel(band) - minLevel);
			}
			String initialText = ((service.getBandLevel(band) / 100) == 0 ? "0 dB" : (service.getBandLevel(band) / 100) > 0 ? "+" + (service.getBandLevel(band) / 100) + " dB" : (service.getBandLevel(band) / 100) + " dB");
			if (barLabel != null)
				barLabel.setText(initialText);
			

			// The listener is attached after the progress is set above, so this new listener does
			// not handle that initial change.
			currentSeekBar.setOnSeekBarChangeListener(new BandSeekBarListener(this, band, minLevel, barLabel, freqLabel));
		}
		return true;
	}

	/**
	 * Open alerts are cancelled first so repeated failures do not stack.
	 */
	final void showUnsupportedError() {
		Crouton.cancelAllCroutons();
		Crouton.showText(getActivity(), "Error starting equalizer!  No hardware support\nTry disabling any existing Equalizer", Style.ALERT);
	}

	/**
	 * Fetched on every call rather than cached, so the listeners always use the controller's
	 * current instance.
	 */
	final Equalizer getEqualizer() {
		return PlaybackController.getInstance().getEqualizer();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// The stored flag is written first, whatever the outcome. If enabling fails,
			// setChecked(false) below re-enters this method with false, stores the disabled flag
			// and runs the off branch. CompoundButton notifies only on an actual change, so that
			// inner call stops there.
			EffectsHelper.setEqualizerEnabled(getActivity(), isChecked);
			if (isChecked && initBands(true)) {
				setControlsEnabled(true, true);
			} else {
				enableCheckBox.setChecked(false);
				Equalizer equalizer = PlaybackController.getInstance().getEqualizer();
				if (equalizer != null) {
					try {
						// Settings are saved before the effect is disabled so a later initBands
						// can reapply them; an unsupported error here is ignored, and the controls
						// are dimmed anyway.
						EffectsHelper.saveEqualizerSettings(equalizer, getActivity());
						equalizer.setEnabled(false);
					} catch (UnsupportedOperationException e) {
					}
				}
				setControlsEnabled(false, true);
			}
		} catch (Exception e) {
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.", Style.ALERT);
			AppUtils.logException(e);
			enableCheckBox.setChecked(false);
		}

	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected final void animateProgress(SeekBar setProgressBar, int progress) {
		// No animation starts when the bar is already at its target.
		if (setProgressBar.getProgress() != progress) {
			if (AppUtils.hasIceCreamSandwich) {
				// Animates the "progress" property through setProgress over 300 ms. Each step also
				// reaches that band's BandSeekBarListener, and SeekBarAnimationListener redraws
				// the bar on every frame.
				ObjectAnimator animator = ObjectAnimator.ofInt(setProgressBar, "progress", progress);
				animator.setDuration(300L);
				animator.setInterpolator(interpolator);
				animator.addUpdateListener(new SeekBarAnimationListener(this, setProgressBar));
				animator.start();
			} else {
				setProgressBar.setProgress(progress);
			}
		}
	}


	@SuppressLint("NewApi")
	private void setControlsEnabled(final boolean b, final boolean animate) {
		if (b) {
			presetSpinner.setEnabled(true);
			bandSeekBar0.setEnabled(true);
			bandSeekBar1.setEnabled(true);
			bandSeekBar2.setEnabled(true);
			bandSeekBar3.setEnabled(true);
			bandSeekBar4.setEnabled(true);
			if (AppUtils.hasIceCreamSandwich) {
				for (int i = 0; i < barLabels.length; i++) {
					if (animate) {
						barLabels[i].animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).alpha(1.0f).start();
						freqLabels[i].animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).alpha(1.0f).start();
					} else {
						barLabels[i].setScaleX(1.0f);
						barLabels[i].setScaleY(1.0f);
						freqLabels[i].setScaleY(1.0f);
						freqLabels[i].setScaleX(1.0f);
						barLabels[i].setAlpha(1.0f);
						freqLabels[i].setAlpha(1.0f);
					}
				}
			}
		} else {
			presetSpinner.setEnabled(false);
			bandSeekBar0.setEnabled(false);
			bandSeekBar1.setEnabled(false);
			bandSeekBar2.setEnabled(false);
			bandSeekBar3.setEnabled(false);
			bandSeekBar4.setEnabled(false);
			if (AppUtils.hasIceCreamSandwich) {
				for (int i = 0; i < barLabels.length; i++) {
					if (animate) {
						barLabels[i].animate().scaleX(0.9f).scaleY(0.9f).setDuration(300L).alpha(0.65f).start();
						freqLabels[i].animate().scaleX(0.9f).scaleY(0.9f).setDuration(300L).alpha(0.65f).start();
					} else {
						barLabels[i].setScaleX(0.9f);
						barLabels[i].setScaleY(0.9f);
						freqLabels[i].setScaleY(0.9f);
						freqLabels[i].setScaleX(0.9f);
						barLabels[i].setAlpha(0.65f);
						freqLabels[i].setAlpha(0.65f);
					}
				}
			}
		}
	}


	@Override
	public final void onDestroy() {
		// Settings are saved only while the switch is on. The effect is released only if the
		// stored flag is off, so an enabled equalizer stays with the controller after this screen
		// is gone.
		if (enableCheckBox.isChecked()) {
			EffectsHelper.saveEqualizerSettings(getEqualizer(), getActivity());
		}
		if (!EffectsHelper.isEqualizerEnabled(getActivity())) {
			PlaybackController.getInstance().releaseEqualizer();
		}
		super.onDestroy();
	}
}
