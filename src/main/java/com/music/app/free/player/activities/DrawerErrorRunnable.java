/*
 * Runnable that shows an "Error loading Track!" alert crouton on DrawerActivity.
 */
package com.music.app.free.player.activities;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class DrawerErrorRunnable implements Runnable {
	final DrawerActivity activity;
	
	DrawerErrorRunnable(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Cancelling queued croutons first lets the alert appear at once.
		Crouton.cancelAllCroutons();
		Crouton.showText(this.activity, "Error loading Track!", Style.ALERT);		
	}
}
