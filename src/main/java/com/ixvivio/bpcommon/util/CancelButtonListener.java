package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

/** Click listener that cancels the dialog. */
final class CancelButtonListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// cancel rather than dismiss, so any OnCancelListener on the dialog also runs.
		dialog.cancel();	
	}
}
