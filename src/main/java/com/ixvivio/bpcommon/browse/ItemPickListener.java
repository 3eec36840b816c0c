/*
 * Handles a tap on a picker dialog row by mapping the tapped position to a ListItem through the
 * adapter and passing that item to the picker's onItemSelected callback with the stored context,
 * then closing the dialog.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.adapter.ThemePreferenceAdapter;

final class ItemPickListener implements DialogInterface.OnClickListener {
    final Context context;
    final ThemePreferenceAdapter adapter;
    final ItemPickerDialog picker;
    ItemPickListener(ItemPickerDialog itemPickerDialog, ThemePreferenceAdapter tpa, Context c) {
    	this.picker = itemPickerDialog;
    	this.adapter = tpa;
    	this.context = c;
    }
  
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// which is the tapped row's position, read against the same adapter that fills the dialog.
    	final ListItem li = (ListItem)adapter.getItem(which);
    	if(li != null) {
    		picker.onItemSelected(context, li);
    	}
    	// The dialog closes whether or not an item was found.
    	if(dialog != null) dialog.cancel();
    }
}
