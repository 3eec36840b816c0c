/*
 * Cancels whichever dialog it is attached to, ignoring which button was clicked.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener{

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}
}
