package com.ixvivio.bpcommon.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

/**
 * Color getters read default shared preferences. Each returns its fallback when the context is
 * null or the key is unset.
 */
public final class ViewThemeUtils {

	public static int getActionBarColor(Context context) {
		if (context == null) 
			return 0xFF0C0C0C;
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("color_actionbar", 0xFF0C0C0C);
	}

	public static boolean isLightTheme(Context context) {
		// A null context counts as not light. Otherwise the main window color decides.
		return context != null && !ColorTheme.isDarkColor(getMainWindowColor(context)); 
	}

	public static int getWindowColor(Activity apiActivity) {
		if (apiActivity == null)
			return 0xFF161616;
		return PreferenceManager.getDefaultSharedPreferences(apiActivity).getInt("color_window", 0xFF161616);
	}

	public static int getMainWindowColor(Context context) {
		if (context == null)
			return 0xFFF01716;
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("color_main_window", 0xFFF01716);
	}

	/**
	 * Adjusts the colors of the buttons in an AlertDialog to match the theme,
	 * and also sets the typeface for the buttons. Must be called before the
	 * dialog is shown.
	 * 
	 * @param dialog Dialog.
	 * @param context Needed to get shared preferences
	 */
	public static void applyDialogTheme(AlertDialog dialog, Context context) {
		if (dialog == null || context == null)
			return;
		// Buttons are styled from a show listener because they exist only once the dialog is
		// shown. This replaces any show listener already set on the dialog.
		dialog.setOnShowListener(new ThemedDialogShowListener(context, dialog));
	}

	/**
	 * Look for the snackbar text fields and set the font.
	 * 
	 * @param snackbar Snackbar.
	 * @param context Needed to get typeface
	 */
	public static void applySnackbarTheme(Snackbar snackbar, Context context) {
		if (snackbar == null || context == null)
			return;
		View snackbarView = snackbar.getView();
		Typeface typeface = TypefaceManager.getRegularTypeface(context);
		// Without a regular typeface the snackbar is left unchanged. Either text view may be
		// absent and is then skipped.
		if (typeface == null)
			return;
		TextView viewtext = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		if (viewtext != null)
			viewtext.setTypeface(typeface);
		TextView action = (TextView) snackbarView.findViewById(R.id.snackbar_action);
		if (action != null)
			action.setTypeface(typeface);
	}
}
