/*
 * Dialog button handler that dismisses the dialog whose button was clicked and does nothing else.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final TagEditorDialog fragment;
	
	DismissDialogListener(TagEditorDialog tagEditorDialog) {
		fragment = tagEditorDialog;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
