/*
 * Cancels, rather than dismisses, the dialog on every button click it receives.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener{
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();		
	}
	
}
