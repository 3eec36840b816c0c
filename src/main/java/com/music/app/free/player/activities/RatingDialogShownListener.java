/*
 * Dialog button handler that records in the default preferences that the settings rating dialog
 * has been shown.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class RatingDialogShownListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	
	RatingDialogShownListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(this.activity).edit()
						.putBoolean("settings_shown_rating_dialog", true)
						.commit();
	}

}
