/*
 * Stores and reads the chosen controller theme name under the "controller_theme" key of the
 * default shared preferences, and maps that name to one of the theme singletons.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.AppUtils;

public final class ThemePrefs {
	/**
	 * Set by AppUtils.isExtendedBuild: "Dark 2" when it is true, otherwise "Dark".
	 */
	public static final String DEFAULT_THEME = AppUtils.isExtendedBuild ? "Dark 2" : "Dark";
	
	/**
	 * Returns false for a null context; otherwise commit writes synchronously and reports whether
	 * it succeeded.
	 */
	public static boolean saveThemeName(Context c, String themeName){
		return c == null ? false :  
			PreferenceManager.getDefaultSharedPreferences(c)
				.edit().putString("controller_theme", themeName).commit();
	}
	
	public static String loadThemeName(Context c){
		return c != null ? PreferenceManager.getDefaultSharedPreferences(c)
				.getString("controller_theme", DEFAULT_THEME) : DEFAULT_THEME;
	}
	
	/**
	 * A null context or a missing key yields DEFAULT_THEME. Names must match exactly, case
	 * included, and any unmatched name falls back to Dark2Theme, even when the default is "Dark".
	 */
	public static ControllerThemeBase getTheme(Context c){
		String theme = DEFAULT_THEME;
		if(c != null){
			theme = PreferenceManager.getDefaultSharedPreferences(c)
					.getString("controller_theme", DEFAULT_THEME);
		}
		
		return theme.equals("Classic") ? ClassicTheme.getInstance()
				: theme.equals("Futuristic") ? FuturisticTheme.getInstance()
				: theme.equals("Stock") ? StockTheme.getInstance()
				: theme.equals("Stock 2") ? Stock2Theme.getInstance()
				: theme.equals("Minimalistic") ? MinimalisticTheme.getInstance()
				: theme.equals("Dark") ? DarkTheme.getInstance()
				: theme.equals("Dark 2") ? Dark2Theme.getInstance()
				: theme.equals("Material") ? MaterialTheme.getInstance()
				: theme.equals("Material 2") ? Material2Theme.getInstance()
				: Dark2Theme.getInstance();
	}
}
