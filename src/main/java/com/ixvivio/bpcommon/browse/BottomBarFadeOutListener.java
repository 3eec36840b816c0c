package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.view.animation.Animation;

/**
 * Pre-ICS hide of the repeat/shuffle bar: the bar is removed from layout once faded out.
 */
final class BottomBarFadeOutListener implements Animation.AnimationListener {
	final NowPlayingFragment fragment;

	BottomBarFadeOutListener(NowPlayingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.bottomBar.setVisibility(View.GONE);
	}
}
