/*
 * Checkbox listener that switches bass boost on or off. It records the choice in PlayerSettings,
 * fetches the effect from PlaybackController on first use and caches it in the fragment. When
 * enabling it applies the stored strength; when disabling it saves the live strength first.
 */
package com.ixvivio.bpcommon.browse;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;

final class BassBoostSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SoundEffectsFragment fragment;
    final SeekBar seek;
    BassBoostSwitchListener (SoundEffectsFragment fragment, SeekBar seek){
	this.fragment = fragment;
	this.seek = seek;
    }

    @Override
    public final void onCheckedChanged(CompoundButton chbx, boolean enabled) {
	try {
	    seek.setEnabled(enabled);
	    PlayerSettings.setBassBoostEnabled(fragment.getActivity(), enabled);
	    // Fetched lazily because the fragment acquires the effect at start-up only if bass boost
	    // was already enabled.
	    if (fragment.bassBoost == null)
		fragment.bassBoost = PlaybackController.getInstance().getBassBoost();
	    if (enabled) {
		if (fragment.bassBoost == null) {
		    // Unchecking re-enters this method with enabled false, which overwrites the true
		    // preference written above with false.
		    chbx.setChecked(false);
		    seek.setEnabled(false);
		    fragment.showBassBoostNotSupported();
		} else {
		    fragment.bassBoost.setEnabled(enabled);
		    fragment.bassBoost.setStrength(PlayerSettings.getBassBoostStrength(fragment.getActivity()));
		} 
	    } else if (fragment.bassBoost != null){
		// The strength is saved before the effect is disabled, so the next enable restores it.
		PlayerSettings.setBassBoostStrength(fragment.getActivity(),fragment.bassBoost.getRoundedStrength());
		fragment.bassBoost.setEnabled(enabled);
	    }
	} catch (Exception ex) { /* Too bad, bassboost is not supported */ }
    }
}
