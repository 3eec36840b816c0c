package com.music.app.free.player.genre;

import android.view.animation.Animation;

/**
 * Used when ArtworkLoadTask found neither a cover nor a fallback: the default cover is put in as
 * the animation starts.
 */
final class ArtworkAnimationListener implements Animation.AnimationListener {
	final ArtworkLoadTask task;

	ArtworkAnimationListener(ArtworkLoadTask task) {
		this.task = task;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		MusicControllerFragment owner = task.owner;
		owner.ensureDefaultCover();
		owner.albumArt.setImageDrawable(owner.defaultCover);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {}
}
