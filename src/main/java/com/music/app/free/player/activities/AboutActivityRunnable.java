/*
 * Runnable that hands the about screen's license button and the stored position to
 * AboutActivity.fadeOut when run.
 */
package com.music.app.free.player.activities;

final class AboutActivityRunnable implements Runnable {
	final AboutActivity activity;
	final int position;
	
	AboutActivityRunnable(AboutActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(this.activity.licenseButton, this.position);
	}
}
