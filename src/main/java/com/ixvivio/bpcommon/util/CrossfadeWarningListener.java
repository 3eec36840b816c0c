/*
 * Dialog click handler that, for any button, stores true under "crossfading_warning" in the
 * activity's default shared preferences with a synchronous commit.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class CrossfadeWarningListener implements DialogInterface.OnClickListener {
	final Activity activity;

	CrossfadeWarningListener(Activity act) {
		this.activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("crossfading_warning", true).commit();		
	}
}
