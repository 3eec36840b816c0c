package com.ixvivio.bpcommon.browse;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

/**
 * Redraws its seek bar on every frame of a progress animation started by
 * EqualizerFragment.animateProgress.
 */
final class SeekBarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	final EqualizerFragment fragment;
	final SeekBar bar;
	
	SeekBarAnimationListener(EqualizerFragment fragment, SeekBar bar) {
		this.fragment = fragment;
		this.bar = bar;
	}
	
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		bar.invalidate();
	}
}
