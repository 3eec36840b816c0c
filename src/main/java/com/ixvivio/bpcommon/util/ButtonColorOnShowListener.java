/*
 * Colors the positive and negative buttons of an AlertDialog with the theme's accent color once
 * the dialog is shown, and leaves the neutral button unchanged.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ixvivio.bpcommon.view.ColorTheme;

/** Reassigns the text color on dialog buttons, applying the accent color. */
final class ButtonColorOnShowListener implements DialogInterface.OnShowListener {

    final Activity activity;
    final AlertDialog dialog;

    ButtonColorOnShowListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // A null activity skips all recoloring, since the accent color is looked up from it.
        if (activity != null) {
            final int ac = ColorTheme.getAccentColor(activity);
            Button b1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton can return null for a button the dialog doesn't have, so each button is
            // checked separately.
            if (b1 != null) {
                b1.setTextColor(ac);
            }
            Button b2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (b2 != null) {
                b2.setTextColor(ac);
            }
        }
    }
}
