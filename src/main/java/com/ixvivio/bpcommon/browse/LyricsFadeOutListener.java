/*
 * Pairs with the fade-out of NowPlayingFragment's lyricsScroll. GONE is set only at the end so the
 * fade plays fully, and then the view gives up its space in layout.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.view.animation.Animation;

/**
 * The lyrics view is removed from layout once its fade-out ends.
 */
final class LyricsFadeOutListener implements Animation.AnimationListener {
	final NowPlayingFragment fragment;

	LyricsFadeOutListener(NowPlayingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		fragment.lyricsScroll.setVisibility(View.GONE);
	}
}
