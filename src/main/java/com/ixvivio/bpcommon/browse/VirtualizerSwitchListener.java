/*
 * Checkbox listener for the virtualizer. Enabling turns the effect on and applies the saved
 * strength. Disabling saves its strength and turns it off. The resulting flag is then stored in
 * PlayerSettings. Without an effect, the box is reverted and the flag cleared. On any exception,
 * the box is flipped back without re-entering this listener.
 */
package com.ixvivio.bpcommon.browse;

import android.media.audiofx.Virtualizer;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;

final class VirtualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SoundEffectsFragment frag;
    final SeekBar seek;
    VirtualizerSwitchListener(SoundEffectsFragment frag, SeekBar seek){
	this.frag = frag;
	this.seek = seek;
    }

    @Override
    public final void onCheckedChanged(CompoundButton chbx, boolean enabled) {
	try {
	    seek.setEnabled(enabled);
	    Virtualizer virtualizer = PlaybackController.getInstance().getVirtualizer();
	    if (enabled) {
		if (virtualizer != null) {
		    if (virtualizer.getStrengthSupported()) {
			virtualizer.setEnabled(true);
			virtualizer.setStrength(PlayerSettings.getVirtualizerStrength(frag.getActivity()));
		    } else {
			seek.setEnabled(false);
			frag.showNotSupported("Virtualizer");
			// Clearing the local flag makes the code below disable the effect and store false,
			// while the box itself stays checked.
			enabled = false;
		    }
		} else {
		    Toast.makeText(frag.getActivity(), "Failed to start Virtualizer, incompatible device", Toast.LENGTH_SHORT).show();
		    // Unchecking re-enters this method with enabled false. That call stores false again
		    // and does nothing else, since the effect is null.
		    chbx.setChecked(false);
		    seek.setEnabled(false);
		    PlayerSettings.setVirtualizerEnabled(frag.getActivity(), false);
		    return;
		}
	    }

	    if (virtualizer != null) {
		// This also runs right after enabling, so it stores back the rounded strength the effect
		// reports.
		PlayerSettings.setVirtualizerStrength(frag.getActivity(),
			virtualizer.getRoundedStrength());
		virtualizer.setEnabled(enabled);
	    }
	    PlayerSettings.setVirtualizerEnabled(frag.getActivity(), enabled);
	} catch (Exception ex) {
	    // The listener is detached while the box is flipped back, so the revert does not recurse
	    // into onCheckedChanged; it is reattached right after.
	    chbx.setOnCheckedChangeListener(null);
	    chbx.setChecked(!chbx.isChecked());
	    chbx.setOnCheckedChangeListener(this);
	    // The bar follows the reverted box state.
	    seek.setEnabled(chbx.isChecked());
	    Toast.makeText(frag.getActivity(), "Failed to change Virtualizer", Toast.LENGTH_SHORT).show();
	}
    }
}
