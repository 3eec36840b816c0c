/*
 * Closes the given AboutActivity by calling its finish method whenever this Runnable runs.
 */
package com.music.app.free.player.activities;

final class AboutFinishRunnable implements Runnable {
	final AboutActivity activity;
	AboutFinishRunnable(final AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.finish();
	}
}
