/*
 * Supplies one shared controller theme that pairs the fragment_controller layout with the btn_mtl
 * button images and fixed opaque colors. ControllerThemeBase turns the four resource ids into
 * cached bitmaps, and ThemePrefs returns this theme for the stored name "Classic".
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.music.app.free.player.R;

public class ClassicTheme extends ControllerThemeBase {

	private static ClassicTheme instance;
	
	private ClassicTheme() {
	}
	
	/**
	 * Creates the single instance on the first call, checking again inside the class lock so that
	 * two racing callers build only one.
	 */
	public static ClassicTheme getInstance(){
		if(instance==null){
			synchronized(ClassicTheme.class){
				if(instance==null){
					instance = new ClassicTheme();	
				}
			}
		}
		return instance;
	}
	
	/**
	 * Ignores the passed color and returns the same constant every time.
	 */
	@Override public final int getHighlightColor(int color) {
		return 0xFF006191;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF000000;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller;
	}
	@Override public final boolean isDark() {
		return true;
	}
	@Override public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF000000);
	}
	
	/**
	 * Applies no adjustment, so the tint equals the input color.
	 */
	@Override public final int getTintColor(int color) {
		return color;
	}
	
	@Override public final int getAccentColor() {
		return 0xFF0F0F0F;
	}
	
	@Override public final int getPlayResource() {
		return R.drawable.btn_mtl_play;
	}
	@Override public final int getPauseResource() {
		return R.drawable.btn_mtl_pause;
	}
	@Override public final int getNextResource() {
		return R.drawable.btn_mtl_next;
	}
	@Override public final int getPreviousResource() {
		return R.drawable.btn_mtl_previous;
	}
}
