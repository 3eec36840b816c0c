/*
 * Stores the clicked typeface name as the "main_typeface" preference and closes the dialog. commit
 * writes synchronously, and the cached typefaces keep their old fonts until clearCache is called.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.util.List;

final class TypefaceSelectListener implements DialogInterface.OnClickListener {
	final Context context;
	final List typefaceNames;

	TypefaceSelectListener(Context _ctx, List _typefaceNames) {
		context = _ctx;
		typefaceNames = _typefaceNames;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With no context the choice is not saved, but the dialog still closes.
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("main_typeface", (String)typefaceNames.get(which))
				.commit();
		dialog.dismiss();
	}
}
