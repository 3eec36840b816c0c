/*
 * Declares what a controller theme must supply: a layout, a dark flag, colors, a background
 * drawable and button images. ControllerThemeBase implements the image methods from cached
 * bitmaps, and each concrete theme fills in the rest.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A {@link ControllerTheme} decides how controller buttons look.
 */
public interface ControllerTheme {
	public int getLayoutResource();
	
	public boolean isDark();
	public int getAccentColor();
	public int getBackgroundColor();
	public Drawable createBackground(Context context);
	
	public Drawable getPreviousIcon(Context c);
	public Drawable getNextIcon(Context c);
	public Drawable getPauseIcon(Context c);
	public Drawable getPlayIcon(Context c);
	
	public Drawable getPauseDrawable(Context c);
	public Drawable getPlayDrawable(Context c);
	
	public int getTintColor(int color);
	public int getHighlightColor(int color);
}
