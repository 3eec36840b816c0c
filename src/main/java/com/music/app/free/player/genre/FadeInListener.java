package com.music.app.free.player.genre;

import android.view.View;
import android.view.animation.Animation;

/**
 * Second half of FadeOutListener: the list, hidden while its theme changed, is shown again as the
 * fade-in starts.
 */
final class FadeInListener implements Animation.AnimationListener {
	final FadeOutListener owner;

	FadeInListener(FadeOutListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		owner.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {}
}
