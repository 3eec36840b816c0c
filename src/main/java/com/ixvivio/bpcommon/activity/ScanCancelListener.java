/*
 * Cancel button of the scan progress dialog. Through its owning click listener it stops the
 * activity's current scan, releases the scanner and closes the dialog.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class ScanCancelListener implements DialogInterface.OnClickListener {
	final ScanClickListener owner;
	
	ScanCancelListener(ScanClickListener scanClickListener) {
		this.owner = scanClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.activity.musicScanner.cancelScan();
		owner.activity.musicScanner.release();
		dialog.cancel();
	}
}
