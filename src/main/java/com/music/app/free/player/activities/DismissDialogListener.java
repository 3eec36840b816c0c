/*
 * Dialog button handler for SettingsActivity that cancels the clicked dialog and nothing else; the
 * activity field goes unread.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	
	DismissDialogListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
