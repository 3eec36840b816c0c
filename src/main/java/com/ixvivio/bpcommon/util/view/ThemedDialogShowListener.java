/*
 * Restyles an AlertDialog's positive and negative buttons when the dialog is shown, giving both
 * the theme accent color and, when one is available, the bold typeface. It works from onShow
 * because the dialog's buttons exist by then; ViewThemeUtils.applyDialogTheme installs it.
 */
package com.ixvivio.bpcommon.util.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.ColorTheme;

final class ThemedDialogShowListener implements OnShowListener {
	final Context context;
	final AlertDialog dialog;

	ThemedDialogShowListener(Context context, AlertDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		if (context == null) {
			return;
		}
		final int themeAccentColor = ColorTheme.getAccentColor(context);
		// Either button may be null when the dialog was built without it, so each one is checked
		// before use.
		Button btn1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Typeface typeface = TypefaceManager.getBoldTypeface(context);
		if (btn1 != null) {
			btn1.setTextColor(themeAccentColor);
		}
		Button btn2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btn2 != null) {
			btn2.setTextColor(themeAccentColor);
		}
		if (typeface != null) {
			if (btn1 != null) {
				btn1.setTypeface(typeface);
			}
			if (btn2 != null) {
				btn2.setTypeface(typeface);
			}
		}
	}
}
