/*
 * Dialog button handler that only cancels its dialog; settings confirmations use it as the
 * negative choice.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final SettingsActivity2 activity;
	
	DismissListener(SettingsActivity2 settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
