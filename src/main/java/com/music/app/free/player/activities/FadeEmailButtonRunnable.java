/*
 * Fades the activity's emailButton through AboutActivity.fadeOut, using the captured position and
 * reading the field only when run executes.
 */
package com.music.app.free.player.activities;

final class FadeEmailButtonRunnable implements Runnable {
	final AboutActivity activity;
	final int position;

	FadeEmailButtonRunnable(final AboutActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(activity.emailButton, position);
	}
}
