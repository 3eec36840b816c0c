/*
 * Turns the accent index stored under the preference key "color_accent" into a color, a display
 * name and per-screen theme styles, and derives related colors from the accent. Indices 1 to 13
 * are recognised. For any other value the color falls back to cyan and the name to "Unknown
 * color", while the theme methods leave the activity's theme as it was. showColorPicker lists the
 * choices in a dialog whose ColorClickListener writes the new index back, so later accent reads
 * and theme applications pick it up. Because setTheme only affects views inflated afterwards, the
 * apply methods shape only content created after they run.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.activity.NowPlayingBaseActivity;
import com.ixvivio.bpcommon.activity.ThemedActivity;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

public final class ColorTheme {
	
	/** Default accent index: Teal for the extended build, Cyan otherwise */
	public static final int DEFAULT_ACCENT = AppUtils.isExtendedBuild ? 10 : 1;
	
	/**
	 * Gets the accent color as an int.
	 */
	public static int getAccentColor(Context context) {
		// With a null context this returns the fixed fallback constant from getColorForIndex.
		return getColorForIndex(getAccentIndex(context), context);
	}
	
	/**
	 * Creates a StateListDrawable of accent colored circles for the pressed,
	 * focused and normal states.
	 */
	@TargetApi(11)
	public static StateListDrawable createAccentStateDrawable(Activity activity) {
		if (activity == null)
			return null;
		StateListDrawable drawable = new StateListDrawable();
		int accent = getAccentColor(activity);
		// Masking with 0x9fffffff caps alpha, so an opaque accent gets alpha 0x9f (159) when
		// pressed. The 0x7fffffff mask below gives the normal state 0x7f (127), so the pressed
		// circle is more opaque.
		CircleDrawable drawPressed = new CircleDrawable(0x9fffffff & accent, activity);
		drawPressed.fillBounds = true;
		drawPressed.drawShadow = false;
		
		CircleDrawable drawNormal = new CircleDrawable(accent & 0x7fffffff, activity);
		drawNormal.fillBounds = true;
		drawNormal.drawShadow = false;
		
		drawable.addState(new int[] { android.R.attr.state_pressed }, drawPressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, drawPressed);
		drawable.addState(new int[] {}, drawNormal);
		
		// Fades out the outgoing state's circle over 250 ms when the state changes.
		if (AppUtils.hasIceCreamSandwich)
			drawable.setExitFadeDuration(250);
		return drawable;
	}
	
	public static int getTranslucentAccent(Context context) {
		// An opaque accent ends up with alpha 0x66 (102); the RGB channels are kept.
		return getAccentColor(context) & 0x66ffffff;
	}
	
	public static boolean isWhite(int color) {
		// Alpha is ignored; each of red, green and blue must exceed 250.
		if (Color.blue(color) > 250
				&& Color.red(color) > 250
				&& Color.green(color) > 250)
			return true;
		else return false;
	}
	
	/**
	 * Scales each channel by the given factor, capped at 255.
	 * @param color color value
	 * @param f base factor
	 * @return the scaled, opaque color
	 */
	public static int scaleColor(int color, float f) {
		int a = 0xff;
		// Factors above 1 brighten: red 200 with f = 1.5 gives 300, capped to 255. The input's
		// alpha is discarded.
		int r = (int) Math.min(Color.red(color) * f, 255);
		int g = (int) Math.min(Color.green(color) * f, 255);
		int b = (int) Math.min(Color.blue(color) * f, 255);
		return Color.argb(a, r, g, b);
	}
	
	public static int darkenColor(int color) {
		int a = 0xff;
		// Keeps 67% of each channel, e.g. red 200 becomes 134 after truncation.
		int r = (int) Math.max(Color.red(color) * 0.67f, 0f);
		int g = (int) Math.max(Color.green(color) * 0.67f, 0f);
		int b = (int) Math.max(Color.blue(color) * 0.67f, 0f);
		return Color.argb(a, r, g, b);
	}
	
	public static int getDarkBackgroundColor(Context context) {
		int color = ColorTheme.getAccentColor(context);
		int a = 0xff;
		float percent = .05f;
		// Keeps 5% of each accent channel, giving a near-black tint, e.g. red 200 becomes 10.
		int r = (int) (Color.red(color) * percent);
		int g = (int) (Color.green(color) * percent);
		int b = (int) (Color.blue(color) * percent);
		return Color.argb(a, r, g, b);
	}
	
	/**
	 * Gets the name of the accent color as a string.
	 */
	public static String getAccentName(Context context) {
		return getColorName(getAccentIndex(context), context);
	}
	
	static int getColorForIndex(int colorindex, Context context) {
		// A null context returns a fixed constant instead of touching resources.
		if (context == null)
			return -8331542;
		// Index 13 is plain Color.WHITE rather than a resource; 0 and every index outside 1 to 13
		// map to the cyan resource, the same as index 1.
		return colorindex == 1 ? context.getResources().getColor(R.color.Material_cyan)
				: (colorindex == 2 ? context.getResources().getColor(R.color.Material_purple)
					: (colorindex == 3 ? context.getResources().getColor(R.color.Material_yellow)
					: (colorindex == 4 ? context.getResources().getColor(R.color.Material_green)
					: (colorindex == 5 ? context.getResources().getColor(R.color.Material_blue)
					: (colorindex == 6 ? context.getResources().getColor(R.color.Material_red)
					: (colorindex == 8 ? context.getResources().getColor(R.color.Material_orange)
					: (colorindex == 7 ? context.getResources().getColor(R.color.Material_pinkred)
					: (colorindex == 9 ? context.getResources().getColor(R.color.Material_bluegrey)
					: (colorindex == 10 ? context.getResources().getColor(R.color.Material_teal)
					: (colorindex == 11 ? context.getResources().getColor(R.color.Material_limegreen)
					: (colorindex == 12 ? context.getResources().getColor(R.color.Material_gold)
					: (colorindex == 13 ? Color.WHITE
					: context.getResources().getColor(R.color.Material_cyan)))))))))))));
	}
	
	public static String getColorName(int colorindex, Context context) {
		// Only index 13 dereferences the context, to read a localized string; every other name is
		// fixed English text.
		return colorindex == 1 ? "Cyan" 
				: (colorindex == 2 ? "Purple" 
				: (colorindex == 3 ? "Yellow" 
				: (colorindex == 4 ? "Green" 
				: (colorindex == 5 ? "Blue" 
				: (colorindex == 6 ? "Red" 
				: (colorindex == 8 ? "Orange" 
				: (colorindex == 7 ? "Pink Red" 
				: (colorindex == 9 ? "Blue Grey" 
				: (colorindex == 10 ? "Teal" 
				: (colorindex == 11 ? "Lime Green" 
				: (colorindex == 12 ? "Gold" 
				: (colorindex == 13 ? context.getString(R.string.white) 
				: "Unknown color"))))))))))));
	}
	
	/**
	 * Gets the stored accent index.
	 */
	public static int getAccentIndex(Context context) {
		if (context == null) return DEFAULT_ACCENT;
		// setAccentIndex writes this same key; a missing key yields DEFAULT_ACCENT.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("color_accent", DEFAULT_ACCENT);
	}
	
	/**
	 * Sets the accent index.
	 */
	public static void setAccentIndex(Context context, int newIndex) {
		if (context != null)
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("color_accent", newIndex).commit();
	}
	
	/**
	 * Applies the status bar theme to given activity.
	 */
	public static void applyStatusBarTheme(ThemedActivity activity) {
		if (activity == null)
			return;
		
		// Each index 1 to 13 selects the matching Theme_Transparent_Status style; any other stored
		// value falls to default and keeps the activity's current theme.
		switch (getAccentIndex(activity)) {
		case 1:
			activity.setTheme(R.style.Theme_Transparent_Status);
			break;
		case 2:
			activity.setTheme(R.style.Theme_Transparent_Status_Purple);
			break;
		case 3:
			activity.setTheme(R.style.Theme_Transparent_Status_Yellow);
			break;
		case 4:
			activity.setTheme(R.style.Theme_Transparent_Status_Green);
			break;
		case 5:
			activity.setTheme(R.style.Theme_Transparent_Status_Blue);
			break;
		case 6:
			activity.setTheme(R.style.Theme_Transparent_Status_Red);
			break;
		case 7:
			activity.setTheme(R.style.Theme_Transparent_Status_PinkRed);
			break;
		case 8:
			activity.setTheme(R.style.Theme_Transparent_Status_Orange);
			break;
		case 9:
			activity.setTheme(R.style.Theme_Transparent_Status_BlueGrey);
			break;
		case 10:
			activity.setTheme(R.style.Theme_Transparent_Status_Teal);
			break;
		case 11:
			activity.setTheme(R.style.Theme_Transparent_Status_LimeGreen);
			break;
		case 12:
			activity.setTheme(R.style.Theme_Transparent_Status_Gold);
			break;
		case 13:
			activity.setTheme(R.style.Theme_Transparent_Status_White);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the transparent theme to the given activity.
	 */
	public static void applyTransparentTheme(ThemedActivity activity) {
		if (activity == null)
			return;
		
		// Same index-to-color mapping as applyStatusBarTheme, but from the plain Theme_Transparent
		// family.
		switch (getAccentIndex(activity)) {
		case 1:
			activity.setTheme(R.style.Theme_Transparent);
			break;
		case 2:
			activity.setTheme(R.style.Theme_Transparent_Purple);
			break;
		case 3:
			activity.setTheme(R.style.Theme_Transparent_Yellow);
			break;
		case 4:
			activity.setTheme(R.style.Theme_Transparent_Green);
			break;
		case 5:
			activity.setTheme(R.style.Theme_Transparent_Blue);
			break;
		case 6:
			activity.setTheme(R.style.Theme_Transparent_Red);
			break;
		case 7:
			activity.setTheme(R.style.Theme_Transparent_PinkRed);
			break;
		case 8:
			activity.setTheme(R.style.Theme_Transparent_Orange);
			break;
		case 9:
			activity.setTheme(R.style.Theme_Transparent_BlueGrey);
			break;
		case 10:
			activity.setTheme(R.style.Theme_Transparent_Teal);
			break;
		case 11:
			activity.setTheme(R.style.Theme_Transparent_LimeGreen);
			break;
		case 12:
			activity.setTheme(R.style.Theme_Transparent_Gold);
			break;
		case 13:
			activity.setTheme(R.style.Theme_Transparent_White);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Applies the settings theme to the given preferenceactivity.
	 */
	public static void applySettingsTheme(PreferenceActivity activity) {
		if (activity == null)
			return;
		
		// Same mapping again, using the Theme_Transparent_Settings styles for preference screens.
		switch (getAccentIndex(activity)) {
		case 1:
			activity.setTheme(R.style.Theme_Transparent_Settings);
			break;
		case 2:
			activity.setTheme(R.style.Theme_Transparent_Settings_Purple);
			break;
		case 3:
			activity.setTheme(R.style.Theme_Transparent_Settings_Yellow);
			break;
		case 4:
			activity.setTheme(R.style.Theme_Transparent_Settings_Green);
			break;
		case 5:
			activity.setTheme(R.style.Theme_Transparent_Settings_Blue);
			break;
		case 6:
			activity.setTheme(R.style.Theme_Transparent_Settings_Red);
			break;
		case 7:
			activity.setTheme(R.style.Theme_Transparent_Settings_PinkRed);
			break;
		case 8:
			activity.setTheme(R.style.Theme_Transparent_Settings_Orange);
			break;
		case 9:
			activity.setTheme(R.style.Theme_Transparent_Settings_BlueGrey);
			break;
		case 10:
			activity.setTheme(R.style.Theme_Transparent_Settings_Teal);
			break;
		case 11:
			activity.setTheme(R.style.Theme_Transparent_Settings_LimeGreen);
			break;
		case 12: 
			activity.setTheme(R.style.Theme_Transparent_Settings_Gold);
			break;
		case 13:
			activity.setTheme(R.style.Theme_Transparent_Settings_White);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies and sets the theme for the given nowplaying activity.
	 */
	public static void applyNowPlayingTheme(BaseNowPlayingActivity activity) {
		if (activity == null)
			return;

		// Uses the Theme_Transparent_NowPlaying styles with the same index mapping.
		switch (getAccentIndex(activity)) {
		case 1:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying);
			break;
		case 2:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Purple);
			break;
		case 3:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Yellow);
			break;
		case 4:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Green);
			break;
		case 5:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Blue);
			break;
		case 6:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Red);
			break;
		case 7:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_PinkRed);
			break;
		case 8:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Orange);
			break;
		case 9:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_BlueGrey);
			break;
		case 10:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Teal);
			break;
		case 11:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_LimeGreen);
			break;
		case 12:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Gold);
			break;
		case 13:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_White);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies and sets the theme for the given nowplaying activity.
	 */
	public static void applyNowPlayingTheme(NowPlayingBaseActivity activity) {
		if (activity == null)
			return;
		
		// Identical to the overload for BaseNowPlayingActivity, so both must change together when
		// an index or style is added.
		switch (getAccentIndex(activity)) {
		case 1:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying);
			break;
		case 2:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Purple);
			break;
		case 3:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Yellow);
			break;
		case 4:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Green);
			break;
		case 5:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Blue);
			break;
		case 6:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Red);
			break;
		case 7:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_PinkRed);
			break;
		case 8:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Orange);
			break;
		case 9:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_BlueGrey);
			break;
		case 10:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Teal);
			break;
		case 11:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_LimeGreen);
			break;
		case 12:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_Gold);
			break;
		case 13:
			activity.setTheme(R.style.Theme_Transparent_NowPlaying_White);
			break;
		default:
			break;
		}
	}

	/** Shows the ColorPicker for the accent-color */
	public static void showColorPicker(Context context) {
		if (context == null)
			return;
		
		// Material dialog style on Lollipop and later, Holo otherwise. The wrapper below uses that
		// style only from Ice Cream Sandwich up and falls back to Theme_Dialog before that.
		int style = AppUtils.hasLollipop ? 
				android.R.style.Theme_Material_Dialog :
				android.R.style.Theme_Holo_Dialog;
				
		ContextThemeWrapper wrap = AppUtils.hasLollipop ? 
				new ContextThemeWrapper(context, style) :
					AppUtils.hasIceCreamSandwich ? 
							new ContextThemeWrapper(context, style) :
								new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
				
		AlertDialog.Builder builder = new AlertDialog.Builder(wrap);
		builder.setTitle(context.getString(R.string.Select_X, context.getString(R.string.Color)));
		builder.setCancelable(true);
		
		ColorItem[] colors;
		
		// When AppUtils.isEnabled is true the list has 12 entries and no White; otherwise it has
		// 13 entries ending with White (13). Array order is the on-screen order.
		if (AppUtils.isEnabled) {
			colors = new ColorItem[]{ new ColorItem(1, false),
					new ColorItem(10, false),
					new ColorItem(7, false),
					new ColorItem(9, false),
					new ColorItem(5, false),
					new ColorItem(2, false),
					new ColorItem(6, false),
					new ColorItem(8, false),
					new ColorItem(12, false),
					new ColorItem(3, false),
					new ColorItem(11, false),
					new ColorItem(4, false)
			};
		} else {
			colors = new ColorItem[]{ new ColorItem(9, false),
					new ColorItem(1, false),
					new ColorItem(10, false),
					new ColorItem(5, false),
					new ColorItem(2, false),
					new ColorItem(7, false),
					new ColorItem(6, false),
					new ColorItem(8, false),
					new ColorItem(12, false),
					new ColorItem(3, false),
					new ColorItem(11, false),
					new ColorItem(4, false),
					new ColorItem(13, false)
			};
		}
		
		// The adapter and the click listener get the same array, so a tapped position maps to the
		// right entry.
		builder.setAdapter(new ColorListAdapter(context, colors), new ColorClickListener(colors, context));
		// A null listener means Cancel just dismisses the dialog.
		builder.setNegativeButton(android.R.string.cancel, null);
		// Any Throwable from show() is swallowed, so the picker simply does not appear.
		try {
			builder.show();
		} catch (Throwable t) {}
	}
	
	/** Shows the restart warning for new accent color */
	protected static void showRestartWarning(Context context) {
		if (context == null)
			return;
		// The "color_warning" flag is set before the toast, so the restart hint appears only the
		// first time an accent is chosen, until preferences are cleared.
		boolean showedRestart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("color_warning", false);
		if (!showedRestart) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("color_warning", true).commit();
			AppUtils.showLongToastResource(context, R.string.restart_for_effect);
		}
	}
	
	/**
	 * Brightens a color by adding 0x23 to each channel, capped at 255.
	 * @param color
	 * @return the brightened, opaque color
	 */
	public static int brighten(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		// Adds 0x23 (35) to each channel: red 240 becomes 275, capped to 255. The input's alpha is
		// dropped and the result is opaque.
		int r = Color.red(0x00232323);
		int g = Color.green(0x00232323);
		int b = Color.blue(0x00232323);
		
		red = Math.min(red + r, 255);
		green = Math.min(green + g, 255);
		blue = Math.min(blue + b, 255);
		
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Subtract color.
	 * @param color
	 * @param subcolor color whose channels are removed, floored at 0
	 * @return the resulting, opaque color
	 */
	public static int subtractColor(int color, int subcolor) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		int r = Color.red(subcolor);
		int g = Color.green(subcolor);
		int b = Color.blue(subcolor);
		
		// Each channel is floored at zero, e.g. red 100 minus 150 gives 0; the alpha of both
		// inputs is ignored.
		red = Math.max(red - r, 0);
		green = Math.max(green - g, 0);
		blue = Math.max(blue - b, 0);
		
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Checks whether the perceived brightness of a color is at most 186.
	 * @param color
	 * @return true for a dark color
	 */
	public static boolean isDarkColor(int color){
		// Weights 0.299, 0.587 and 0.114 are the standard luma weights; pure red scores about 76.2
		// and counts as dark, while white scores 255 and does not.
		return Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f <= 186f;
	}
}
