/*
 * Keeps NowPlayingFragment's lyricsScroll showing for its fade-in. The visibility change comes at
 * the start, so the view is drawn through the whole animation rather than only after it.
 */
package com.ixvivio.bpcommon.browse;

import android.view.View;
import android.view.animation.Animation;

/**
 * The lyrics view is made visible as its fade-in starts.
 */
final class LyricsFadeInListener implements Animation.AnimationListener {
	final NowPlayingFragment fragment;

	LyricsFadeInListener(NowPlayingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		fragment.lyricsScroll.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {}
}
