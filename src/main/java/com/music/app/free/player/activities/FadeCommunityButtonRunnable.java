/*
 * Fades the activity's communityButton through AboutActivity.fadeOut, using the position captured
 * at construction and reading the field only when run executes.
 */
package com.music.app.free.player.activities;

final class FadeCommunityButtonRunnable implements Runnable {
	final AboutActivity activity;
	final int position;

	FadeCommunityButtonRunnable(final AboutActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(activity.communityButton, position);
	}
}
