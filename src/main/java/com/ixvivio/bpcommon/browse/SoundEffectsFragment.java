/*
 * Sound settings screen for music volume, bass boost, virtualizer, left/right balance and, when
 * AppUtils.hasKitKat is set, loudness amplification. onActivityCreated reads each value from
 * PlayerSettings, sets the initial bar, label and checkbox states, and applies enabled effects
 * through PlaybackController. It then attaches the listener classes, which reach back into this
 * fragment's package-private fields. onResume and onPause register the fragment with
 * PlaybackController and save the balance. onDestroy writes live effect strengths back to
 * PlayerSettings or drops effects that are switched off.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.VolumeListener;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class SoundEffectsFragment extends Fragment implements VolumeListener, PlayerStateListener {
	/**
	 * Its progress is the raw STREAM_MUSIC index, not a percentage; it stays null until
	 * onActivityCreated, which is why syncVolumeBar checks it.
	 */
	private SeekBar volumeBar;
	/**
	 * Each balance listener reads the opposite bar from here, and onPause saves both bars.
	 */
	SeekBar leftBalanceBar, rightBalanceBar;
	/**
	 * Effects shared with the bass boost and loudness listeners, which fill them in lazily. Either
	 * stays null when its effect is off at start-up or unavailable.
	 */
	BassBoost bassBoost;
	LoudnessEnhancer loudnessEnhancer;
	/**
	 * Obtained in onActivityCreated. Used by syncVolumeBar and VolumeChangeListener to read and
	 * set the music stream volume.
	 */
	AudioManager audioManager;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_soundeffects, container, false);
		return view;
	}
	
	final void showBassBoostNotSupported () {
		showNotSupported(getString(R.string.bass_boost_lowercase));
	}
	
	final void showNotSupported (String soundEffect){
		// Cancelling first makes repeated failures show a single alert instead of queuing several.
		Crouton.cancelAllCroutons();
		Crouton.showText(
				getActivity(), 
				getString(R.string.X_not_supported, soundEffect),
				Style.ALERT);
	}
	
	private void syncVolumeBar() {
		if (volumeBar != null) {
			// The bar's max is the stream's max volume, so the stream index maps straight to
			// progress.
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}
	
	@Override
	public final void onResume() {
		// Sync volumeBar with music volume
		syncVolumeBar();
		// Registered here and removed in onPause, so onPlayerStateChanged fires only between
		// resume and pause.
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}
	
	@Override
	public final void onPause() {
		
		if (rightBalanceBar != null && leftBalanceBar != null) {
			// The bars hold whole percentages, so progress 75 is stored as 0.75.
			float right = rightBalanceBar.getProgress() * 0.01f, 
			left = leftBalanceBar.getProgress() * 0.01f;

			// Only balance values within [0, 1] are stored
			FragmentActivity activity = getActivity();
			if (!(right < 0.0f) && !(right > 1.0f) && PlayerSettings.initPrefs(activity)) {
				// The prefs field is used only after initPrefs returns true; commit() writes
				// synchronously before returning.
				PlayerSettings.prefs.edit().putFloat("soundbalace_right", right).commit();
			}
			activity = getActivity();
			if (!(left < 0.0f) && !(left > 1.0f) && PlayerSettings.initPrefs(activity)) {
				PlayerSettings.prefs.edit().putFloat("soundbalace_left", left).commit();
			}
		}
			
		// Balance is saved on every pause, not only on destroy, so the values survive leaving the
		// screen.
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Typeface typeface = TypefaceManager.getRegularTypeface(getActivity());
		Typeface boldTypeface = TypefaceManager.getPageHeaderTypeface(getActivity());
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

		// Set up volume bar
		volumeBar = (SeekBar) getView().findViewById(R.id.progress_volume);
		// The max comes from the device, so the number of volume steps varies.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// The bar's progress is only set later, by syncVolumeBar in onResume.
		volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
		((TextView) getView().findViewById(R.id.tv_soundeffects_volume_header)).setTypeface(boldTypeface);
		
		// ======================================
		// ============= BASS BOOST ============= 
		// ======================================
			
		final TextView tvProgressBassBoost = (TextView) getView().findViewById(R.id.tv_soundeffects_bassboost_percent);
		tvProgressBassBoost.setTypeface(typeface);
		
		final SeekBar seekBarBassBoost = 
				(SeekBar) getView().findViewById(R.id.progress_bassboost);
		
		final CompoundButton chbxEnableBass = (CompoundButton) getView().findViewById(R.id.chbx_equalizer_enablebassboost);

		final TextView tvTitleBassBoost = (TextView) getView().findViewById(R.id.tv_equalizer_bassboost);
		tvTitleBassBoost.setTypeface(boldTypeface);
		
		chbxEnableBass.setTypeface(typeface);

		// Setup initial states
		final boolean bassBoostEnabled = PlayerSettings.isBassBoostEnabled(getActivity());
		final short bassBoostStrength = PlayerSettings.getBassBoostStrength(getActivity());
		
		// Progress is the raw strength, so the bar and the effect share one scale.
		seekBarBassBoost.setProgress(bassBoostStrength);
		
		// Strength 600 shows as (600 / 1000) * 100 = 60 %, the same formula BassBoostSeekListener
		// uses.
		if (bassBoostStrength == 0)
			tvProgressBassBoost.setText("0 %");
		else
			tvProgressBassBoost.setText(
					(int) ((bassBoostStrength / 1000.0f)*100) + " %");
		
		seekBarBassBoost.setEnabled(bassBoostEnabled);
		// The box is set before its listener is attached, so restoring the state does not run
		// BassBoostSwitchListener.
		chbxEnableBass.setChecked(bassBoostEnabled);

		chbxEnableBass.setOnCheckedChangeListener(new BassBoostSwitchListener(this, seekBarBassBoost));
		
		// The effect is acquired here only when enabled; otherwise bassBoost stays null until the
		// switch listener fetches it.
		if (bassBoostEnabled) {
			try {
				bassBoost = PlaybackController.getInstance().getBassBoost();
				if (bassBoost != null) {
					// If strength is not supported, the effect is left untouched and only the
					// alert is shown.
					if (bassBoost.getStrengthSupported()) {
						// Any exception in this block is reported as not supported.
						bassBoost.setEnabled(bassBoostEnabled);
						bassBoost.setStrength(PlayerSettings.getBassBoostStrength(getActivity()));
					}
					else 
						showBassBoostNotSupported();
				}

			} catch (Exception ex) {
				showBassBoostNotSupported();
			}
		}
		// Attached after setProgress, so the initial value is not pushed through this listener.
		seekBarBassBoost.setOnSeekBarChangeListener(new BassBoostSeekListener(this, seekBarBassBoost, chbxEnableBass, tvProgressBassBoost));
		
		// ===============================================
		// ============= VIRTUALIZER ============= 
		// ===============================================
		
		final TextView tvTitleVirtualizer 		 = (TextView) getView().findViewById(R.id.tv_soundeffects_virtualizer_header),
					   tvProgressVirtualizer = (TextView) getView().findViewById(R.id.tv_soundeffects_virtualizer_precent);
		final CompoundButton chbxEnableVirtualizer = (CompoundButton) getView().findViewById(R.id.chbx_soundeffects_virtualizer_enable);
		
		tvTitleVirtualizer.setTypeface(boldTypeface);
		tvProgressVirtualizer.setTypeface(typeface);
		chbxEnableVirtualizer.setTypeface(typeface);
		
		final SeekBar seekBarVirtualizer = (SeekBar) getView().findViewById(R.id.progress_virtualizer);
		
		// Setup initial states
		boolean virtualizerEnabled = PlayerSettings.isVirtualizerEnabled(getActivity());
		short virtStrength = PlayerSettings.getVirtualizerStrength(getActivity());
		// Same 0 to 1000 strength scale and percentage label as bass boost.
		seekBarVirtualizer.setProgress(virtStrength);
		if (virtStrength == 0)
			tvProgressVirtualizer.setText("0 %");
		else
			tvProgressVirtualizer.setText(
					(int) ((virtStrength / 1000.0f)*100) + " %");
		
		seekBarVirtualizer.setEnabled(virtualizerEnabled);
		chbxEnableVirtualizer.setChecked(virtualizerEnabled);
		// Attached after setChecked, so restoring the state does not run
		// VirtualizerSwitchListener.
		chbxEnableVirtualizer.setOnCheckedChangeListener(new VirtualizerSwitchListener(this, seekBarVirtualizer));

		if (virtualizerEnabled) {
			try {
				// The virtualizer is not kept in a field; its listeners fetch it from
				// PlaybackController on every use.
				Virtualizer virtualizer = PlaybackController.getInstance().getVirtualizer();
				if (virtualizer != null) {
					if (virtualizer.getStrengthSupported()) {
						// Strength is applied before the effect is enabled.
						virtualizer.setStrength(PlayerSettings.getVirtualizerStrength(getActivity()));
						virtualizer.setEnabled(virtualizerEnabled);
					} else 
						showNotSupported("Virtualizer");
						
				} 
			} catch (Exception ex) {
				showNotSupported("Virtualizer");
			} 
		} 
		
		// Attached last so the initial setProgress is not forwarded to the effect.
		seekBarVirtualizer.setOnSeekBarChangeListener(new VirtualizerSeekListener(this, tvProgressVirtualizer, seekBarVirtualizer, chbxEnableVirtualizer));
		
		// ======================================================
		// =============         SOUND BALANCE        ============= 
		// ======================================================
		
		final Typeface lightTypeface = TypefaceManager.getBoldTypeface(getActivity());
		final Typeface regularTypeface = TypefaceManager.getRegularTypeface(getActivity());
		
		// Initial state
		float initLeft = PlayerSettings.getSoundBalanceLeft(getActivity()),
		initRight = PlayerSettings.getSoundBalanceRight(getActivity());
		
		// Fonts Soundbalance percentage
		TypefaceManager.applyRegularTypeface((TextView) getView().findViewById(R.id.tv_soundeffect_soundbalace_header), getActivity());
		TextView tvLeftPercent = (TextView) getView().findViewById(R.id.tv_soundeffect_left_percent);
		TextView tvRightPercent = (TextView) getView().findViewById(R.id.tv_soundeffect_right_percent);
		tvLeftPercent.setTypeface(regularTypeface);
		tvRightPercent.setTypeface(regularTypeface);
		// Saved balances are gains from 0.0 to 1.0; 0.754 rounds to 75 %.
		tvLeftPercent.setText(Math.round(initLeft * 100) + " %");
		tvRightPercent.setText(Math.round(initRight * 100) + " %");
		
		//Fonts  Soundbalance headers
		TextView tvLeftBalance = (TextView) getView().findViewById(R.id.tv_soundeffect_left_header);
		TextView tvRightBalance = (TextView) getView().findViewById(R.id.tv_soundeffect_right_header);
		tvLeftBalance.setTypeface(lightTypeface);
		tvRightBalance.setTypeface(lightTypeface);
		
		//Setup SeekBars Soundbalance
		leftBalanceBar = (SeekBar) getView().findViewById(R.id.seekBar_soundeffect_left);
		rightBalanceBar = (SeekBar) getView().findViewById(R.id.seekBar_soundeffect_right);
		
		// The balance listeners are attached after these calls, so restoring the bars does not
		// call setVolume.
		leftBalanceBar.setProgress(Math.round(initLeft * 100));
		rightBalanceBar.setProgress(Math.round(initRight * 100));

		leftBalanceBar.setOnSeekBarChangeListener(new LeftBalanceListener(this, tvLeftPercent));
		rightBalanceBar.setOnSeekBarChangeListener(new RightBalanceListener(this, tvRightPercent));
		
		// =====================================================================
		// =============        LOUDNESS (Volume Amplification)        =============
		// =====================================================================
		
		if (AppUtils.hasKitKat) {
			Typeface regular = TypefaceManager.getRegularTypeface(getActivity());
			TypefaceManager.applyRegularTypeface((TextView) getView().findViewById(R.id.tv_soundeffects_loudness_header), getActivity());
	
			final TextView tvWarning = (TextView) getView().findViewById(R.id.tv_soundeffect_loudness_warning);
			
			final TextView tvLoudnessPercent = (TextView) getView().findViewById(R.id.tv_soundeffect_loudness_percent);
			// The loudness controls are set up only when the layout contains the percent view;
			// otherwise the section stays as inflated and loudnessEnhancer stays null.
			if (tvLoudnessPercent != null) {
				tvLoudnessPercent.setTypeface(regular);
				tvWarning.setText(getString(R.string.warning) + "\n" + getString(R.string.high_volume_warning));
				tvWarning.setTypeface(regular);
				final CompoundButton chbxLoudnessEnabled = (CompoundButton) getView().findViewById(R.id.chbx_equalizer_enable_loudness);
				chbxLoudnessEnabled.setTypeface(regular);
				
				final SeekBar seekBarLoudness = (SeekBar) getView().findViewById(R.id.progress_loudness);
				
				// Setup inital states
				boolean loudnessEnabled = PlayerSettings.isLoudnessEnabled(getActivity());
				int loudnessGain = PlayerSettings.getLoudnessGain(getActivity());
				// The bar value is the target gain itself, capped at 4000 and shown in mDB.
				seekBarLoudness.setMax(4000);
				seekBarLoudness.setProgress(loudnessGain);
				tvLoudnessPercent.setText(loudnessGain + " mDB");
				seekBarLoudness.setEnabled(loudnessEnabled);
				// Set before LoudnessSwitchListener is attached, so it does not fire.
				chbxLoudnessEnabled.setChecked(loudnessEnabled);
				
				chbxLoudnessEnabled.setOnCheckedChangeListener(new LoudnessSwitchListener(this, seekBarLoudness));
				if (loudnessEnabled) {
					try {
						// On this path only the target gain is applied; the enhancer's enabled
						// state is left as PlaybackController returned it.
						loudnessEnhancer = PlaybackController.getInstance().getLoudnessEnhancer();
						if (loudnessEnhancer != null) 
							loudnessEnhancer.setTargetGain(PlayerSettings.getLoudnessGain(getActivity()));
						else 
							showNotSupported(getString(R.string.amplifier_lowercase));
					} catch (Exception ex) {
						showNotSupported(getString(R.string.amplifier_lowercase));
					}
				}
				// Attached after setProgress, so the restored gain is not re-applied or saved.
				seekBarLoudness.setOnSeekBarChangeListener(new LoudnessSeekListener(this, seekBarLoudness, tvLoudnessPercent));
			}
		} else {
			// With the section hidden, loudnessEnhancer stays null, which onDestroy and the
			// loudness listeners check.
			getView().findViewById(R.id.layout_loudness).setVisibility(View.GONE);
		}

		
	}

	@SuppressLint("NewApi")
	@Override
	public final void onDestroy() {
		// When bass boost is off, the controller's reference is dropped. When it is on, its live
		// strength is saved so the next onActivityCreated restores it.
		if (!PlayerSettings.isBassBoostEnabled(getActivity()))
			PlaybackController.getInstance().bassBoost = null;
		else {
			BassBoost bassBoost = PlaybackController.getInstance().bassBoost;
			if (bassBoost != null)
				try {
					PlayerSettings.setBassBoostStrength(getActivity(), bassBoost.getRoundedStrength());
				} catch (Exception ex) { }
		}

		// A disabled virtualizer is released through the controller. An enabled one has its
		// rounded strength saved.
		if (!PlayerSettings.isVirtualizerEnabled(getActivity()))
			PlaybackController.getInstance().releaseVirtualizer();
		else {
			Virtualizer virtualizer = PlaybackController.getInstance().virtualizer;
			if (virtualizer != null)
				try {
					PlayerSettings.setVirtualizerStrength(getActivity(), virtualizer.getRoundedStrength());
				} catch (Exception ex) {  }
		}
		
		// The gain is saved only if this fragment obtained an enhancer; errors leave the stored
		// gain as it was.
		if (AppUtils.hasKitKat && loudnessEnhancer != null) 
			try {
				PlayerSettings.setLoudnessGain(getActivity(), loudnessEnhancer.getTargetGain());
			}catch (Exception ex) {  }
		
		super.onDestroy();
	}

	@Override
	public final void onPlayerStateChanged(int no) {
		// Event code 18 requests a resync of the volume bar
		if (no == 18)
			syncVolumeBar();

	}
	
}
