/*
 * Negative-button handler for the quick-action dialog that cancels its dialog when pressed. Any
 * exception from cancel is swallowed.
 */
package com.music.app.free.player.genre;

import android.content.DialogInterface;

final class QuickActionCancelListener implements DialogInterface.OnClickListener {
	final QuickActionLongClickListener owner;

	QuickActionCancelListener(QuickActionLongClickListener quickactionlistener) {
		super();
		owner = quickactionlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		try {
			dialoginterface.cancel();
			return;
		} catch (Exception exception) {
			return;
		}
	}
}
