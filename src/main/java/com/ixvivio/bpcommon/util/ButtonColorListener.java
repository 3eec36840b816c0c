/*
 * Tints the positive and negative buttons of an AlertDialog with the theme accent color when the
 * dialog is shown.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ixvivio.bpcommon.view.ColorTheme;

final class ButtonColorListener implements DialogInterface.OnShowListener {
	final Activity activity;
	final AlertDialog dialog;

	ButtonColorListener(Activity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}	
	
	@Override
	public final void onShow(DialogInterface dialogInterface) {
		// This work runs at show time because getButton returns null before the buttons exist.
		// Missing buttons are skipped, a null activity changes nothing, and the neutral button
		// keeps its color.
		if (activity != null) {
			final int color = ColorTheme.getAccentColor((Context) activity);
			final Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (pos != null)
				pos.setTextColor(color);
			final Button neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (neg != null)
				neg.setTextColor(color);
		}
	}
}
