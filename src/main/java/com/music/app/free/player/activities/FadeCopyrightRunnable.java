package com.music.app.free.player.activities;

import android.annotation.SuppressLint;

final class FadeCopyrightRunnable implements Runnable {
	final AboutActivity activity;
	final int position;

	FadeCopyrightRunnable(final AboutActivity activity, final int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	@SuppressLint("NewApi")
	public final void run() {
		AboutActivity.fadeOut(activity.copyrightText, position);
	}
}
