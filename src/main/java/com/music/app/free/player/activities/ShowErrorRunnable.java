/*
 * Clears any queued Crouton messages, then shows a single alert on ViewPagerActivity with the
 * track loading error string.
 */
package com.music.app.free.player.activities;

import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class ShowErrorRunnable implements Runnable {
	final ViewPagerActivity activity;
	
	ShowErrorRunnable(final ViewPagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Crouton.cancelAllCroutons();
		Crouton.showText(activity, R.string.error_loading_track, Style.ALERT);
	}
}
