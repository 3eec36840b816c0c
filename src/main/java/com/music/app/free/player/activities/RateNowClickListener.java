package com.music.app.free.player.activities;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * "Rate" button of the rating prompt: records the prompt as shown and opens this app's store page.
 */
final class RateNowClickListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	RateNowClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("settings_shown_rating_dialog", true)
				.commit();
		activity.openMarket(activity.getPackageName());
	}
}
