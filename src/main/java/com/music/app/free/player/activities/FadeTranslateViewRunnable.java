/*
 * Fades the activity's translateView through AboutActivity.fadeOut, using the captured position
 * and reading the field only when run executes.
 */
package com.music.app.free.player.activities;

final class FadeTranslateViewRunnable implements Runnable {
	final AboutActivity activity;
	final int position;

	FadeTranslateViewRunnable(final AboutActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(activity.translateView, position);
	}
}
