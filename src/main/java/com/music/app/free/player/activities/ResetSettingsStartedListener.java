/*
 * Dialog button handler that stores 0 under the settings_started key in the default shared
 * preferences. It uses commit, so the write finishes before onClick returns.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class ResetSettingsStartedListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	
	ResetSettingsStartedListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		PreferenceManager.getDefaultSharedPreferences(activity)
			.edit()
			.putInt("settings_started", 0)
			.commit();
	}
}
