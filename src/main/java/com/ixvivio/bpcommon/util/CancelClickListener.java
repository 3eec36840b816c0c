/*
 * Cancels the dialog on any button click, whichever button was pressed.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
