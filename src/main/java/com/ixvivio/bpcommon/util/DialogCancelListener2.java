/*
 * Cancels the dialog when its button is clicked, ignoring any exception from cancel.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			dialog.cancel();
		} catch (Exception e) {/**/}
	}
}
