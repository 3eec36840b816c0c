/*
 * Dialog button handler that opens the SD card folder selection for the held activity through
 * NavigationUtils.selectSdCardFolder.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.util.NavigationUtils;

final class CloseActivityListener implements DialogInterface.OnClickListener {

	final FragmentActivity activity;
	
	CloseActivityListener (FragmentActivity a) {
		activity = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		NavigationUtils.selectSdCardFolder(activity);
	}

	
}
