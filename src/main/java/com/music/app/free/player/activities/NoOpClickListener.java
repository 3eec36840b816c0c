/*
 * Dialog button handler whose onClick does nothing; the stored SettingsActivity is never read.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	
	NoOpClickListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
	}
}
