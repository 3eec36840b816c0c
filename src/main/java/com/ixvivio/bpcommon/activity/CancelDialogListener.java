/*
 * Dialog click listener bound to a PlaylistAddingActivity. Its onClick takes no action, so a click
 * leaves only the dialog's own behaviour.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
	private final PlaylistAddingActivity activity;
	CancelDialogListener(PlaylistAddingActivity addingActivity) {
		activity = addingActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
