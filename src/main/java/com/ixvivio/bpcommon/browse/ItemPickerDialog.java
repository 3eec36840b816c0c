package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.ixvivio.bpcommon.adapter.ThemePreferenceAdapter;
import com.ixvivio.bpcommon.util.AppUtils;

import java.util.List;

/**
 * Single-choice list dialog. Subclasses supply the title, items, default item and selection
 * handling.
 */
@SuppressLint("InlinedApi")
public abstract class ItemPickerDialog {
	
	/** Title for this Dialog **/
	public abstract String getTitle(Context c);
	
	/** Returns all available ListItems **/
	public abstract List getItems(Context c);
	
	/** Returns the default item that should be selected **/
	public abstract ListItem getDefaultItem(Context c);
	
	/** Callback when an item is selected **/
	public abstract void onItemSelected(Context c, ListItem li);
	
	/**
	 * Passed to the adapter. Subclasses override it to show grouped items.
	 */
	protected boolean isGrouped() { return false; }
	
	/** Creates the dialog with provided theme and shows it **/
	public final void show(Context c) {
		// Builds a new dialog on every call. Nothing is reused.
		createDialog(c).show();
	}
	
	/** Creates the dialog **/
	public final Dialog createDialog(final Context c) {
		ContextThemeWrapper contextThemeWrapper;
		// Picks the newest dialog theme the platform offers: Material, then Holo, then the legacy
		// theme.
		if(AppUtils.hasLollipop) {
			contextThemeWrapper = new ContextThemeWrapper(c, android.R.style.Theme_Material_Dialog);
		} else if(AppUtils.hasIceCreamSandwich) {
			contextThemeWrapper = new ContextThemeWrapper(c, android.R.style.Theme_Holo_Dialog);
		} else {
			contextThemeWrapper = new ContextThemeWrapper(c, android.R.style.Theme_Dialog);
		}
		
		// The adapter and all callbacks get the caller's context. Only the dialog itself uses the
		// themed wrapper.
		final ThemePreferenceAdapter adapter = new ThemePreferenceAdapter(c, getItems(c), getDefaultItem(c), isGrouped());
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper)
		.setTitle(getTitle(c))
		.setNeutralButton(android.R.string.cancel, new CancelClickListener(this))
		.setAdapter(adapter, new ItemPickListener(this, adapter, c))
		.setCancelable(true);
		
		return builder.create();
	}
}
