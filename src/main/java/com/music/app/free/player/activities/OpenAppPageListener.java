/*
 * Dialog button handler that asks SettingsActivity to open the store page for a fixed package name
 * through openMarket.
 */
package com.music.app.free.player.activities;

import android.content.DialogInterface;

final class OpenAppPageListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;
	OpenAppPageListener(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.openMarket("com.ixvivio.blackplayerex");
	}
}
