package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.view.animation.Animation;

/**
 * Pre-ICS hide of the quick-action bar: the bar becomes invisible once it has slid out.
 */
final class BottomBarSlideOutListener implements Animation.AnimationListener {
	final NowPlayingFragment fragment;

	BottomBarSlideOutListener(NowPlayingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.controllerLayout.setVisibility(View.INVISIBLE);
	}
}
