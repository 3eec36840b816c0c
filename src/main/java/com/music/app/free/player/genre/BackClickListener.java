/*
 * Click handler with three exclusive outcomes. It opens the equalizer panel when EffectsHelper
 * reports the stock equalizer. Otherwise it finishes the activity with result 19 when
 * activityPending is set, or else asks a ViewPagerActivity host to refresh page 19. Any other host
 * gets nothing.
 */
package com.music.app.free.player.genre;

import android.view.View;

import com.ixvivio.bpcommon.util.EffectsHelper;
import com.music.app.free.player.activities.ViewPagerActivity;

final class BackClickListener implements View.OnClickListener {
	final MusicControllerFragment fragment;

	BackClickListener(MusicControllerFragment musiccontrollerfragment) {
		super();
		this.fragment = musiccontrollerfragment;
	}

	public final void onClick(View view) {
		if (EffectsHelper.isStockEqualizer(this.fragment.getActivity())) {
			EffectsHelper.openEqualizerPanel(this.fragment.getActivity());
		} else if (fragment.activityPending) {
			fragment.getActivity().setResult(19);
			fragment.getActivity().finish();
		} else if (fragment.getActivity() instanceof ViewPagerActivity)
			((ViewPagerActivity) fragment.getActivity()).refreshPage(19);
	}
}
