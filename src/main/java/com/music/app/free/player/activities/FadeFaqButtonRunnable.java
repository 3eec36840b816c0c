/*
 * Fades the activity's faqButton through AboutActivity.fadeOut, using the captured position and
 * reading the field only when run executes.
 */
package com.music.app.free.player.activities;

final class FadeFaqButtonRunnable implements Runnable {
	final AboutActivity activity;
	final int position;

	FadeFaqButtonRunnable(final AboutActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(activity.faqButton, position);
	}
}
