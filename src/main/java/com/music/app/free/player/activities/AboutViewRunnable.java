/*
 * Passes the view and position captured at construction to AboutActivity.fadeOut when run; the
 * stored activity itself is not read by run.
 */
package com.music.app.free.player.activities;

import android.view.View;

final class AboutViewRunnable implements Runnable {
	final AboutActivity activity;
	final int position;
	final View view;

	AboutViewRunnable(final AboutActivity activity, final View view,
			final int position) {
		this.activity = activity;
		this.view = view;
		this.position = position;
	}

	@Override
	public final void run() {
		AboutActivity.fadeOut(view, position);
	}
}
