/*
 * Ignores the click, leaving any closing of the dialog to the dialog itself.
 */
package com.ixvivio.bpcommon.util;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
