package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.view.animation.Animation;

/**
 * Pre-ICS show of the repeat/shuffle bar: the bar is made visible as it starts to slide in.
 */
final class BottomBarSlideInListener implements Animation.AnimationListener {
	final NowPlayingFragment fragment;

	BottomBarSlideInListener(NowPlayingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		fragment.bottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {}
}
