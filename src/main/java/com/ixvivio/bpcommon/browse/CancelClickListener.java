/*
 * Click handler for the picker dialog's cancel button: tapping it cancels the dialog without
 * reporting any selection to the picker.
 */
package com.ixvivio.bpcommon.browse;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ItemPickerDialog picker;
    CancelClickListener(ItemPickerDialog itemPickerDialog) {
    	this.picker = itemPickerDialog;
    }
  
    @Override
    public final void onClick(DialogInterface dialog, int which) {
       dialog.cancel();
    }
}
