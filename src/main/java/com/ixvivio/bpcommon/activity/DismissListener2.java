/*
 * Dialog button handler whose only effect is to cancel the dialog that was clicked.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
	final SettingsActivity2 activity;
	
	DismissListener2(SettingsActivity2 settingsActivity) {
		this.activity = settingsActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();		
	}
}
