/*
 * Click handler that sends a view intent for the community page; when starting it throws anything,
 * an alert crouton is shown on the activity.
 */
package com.music.app.free.player.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Opens the community page in a browser.
 */
final class AboutCommunityClickListener implements View.OnClickListener {
	final AboutActivity activity;
	AboutCommunityClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://community.example/")));
		} catch (Throwable ex) {
			// Pending croutons are cancelled first, so repeated failing taps show one alert
			// instead of queueing several.
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, "No Internet browser found.", Style.ALERT);
		}
	}
}
