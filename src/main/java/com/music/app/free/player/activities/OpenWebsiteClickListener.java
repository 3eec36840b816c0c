/*
 * Opens a fixed web address with ACTION_VIEW when clicked. If starting the activity throws
 * anything, it clears pending Crouton messages and shows an alert saying no browser was found.
 */
package com.music.app.free.player.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class OpenWebsiteClickListener implements View.OnClickListener {
	final AboutActivity activity;
	OpenWebsiteClickListener(final AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://translate.example/"));
			activity.startActivity(intent);
		} catch (Throwable ex) {
			// Cancelling first stops earlier messages from queueing ahead of this alert.
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, "No Internet browser found.", Style.ALERT);
		}
	}
}
