/*
 * Click handler for the clear thumbnails setting; it shows a confirm dialog with OK and Cancel
 * buttons wired to the two sibling listeners.
 */
package com.music.app.free.player.activities;

import android.app.AlertDialog;
import android.preference.Preference;

final class ClearThumbnailsPreferenceListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity activity;
	
	ClearThumbnailsPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setMessage("Delete all thumbnails?");
		builder.setPositiveButton(android.R.string.ok,
				new ClearThumbnailsConfirmListener(this));
		builder.setNegativeButton(android.R.string.cancel,
				new CancelDialogListener(this));
		builder.show();
		// Returning true marks the preference click as handled.
		return true;
	}

}
