package com.ixvivio.bpcommon.activity;

import android.view.animation.Animation;

/**
 * Ends the slide-in of BaseNowPlayingActivity.animateIn on the content container.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	final BaseNowPlayingActivity activity;

	AnimationEndListener(BaseNowPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The container keeps the finished animation until it is cleared.
		activity.contentContainer.clearAnimation();
	}
}
