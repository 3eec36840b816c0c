/*
 * Supplies the shared "Dark 2" controller theme: the dark2 layout, the btn_ng button images, fixed
 * colors and a button tint derived from the caller's color. ThemePrefs also returns it for any
 * stored name it does not recognise.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

public class Dark2Theme extends ControllerThemeBase {
	private static Dark2Theme instance;

	private Dark2Theme() {

	}

	/**
	 * Lazily creates the single instance, rechecking inside the class lock.
	 */
	public static Dark2Theme getInstance() {
		if (instance == null) {
			synchronized (Dark2Theme.class) {
				if (instance == null) {
					instance = new Dark2Theme();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns a constant whatever color is passed.
	 */
	@Override public final int getHighlightColor(int color) {
		return 0xFF263238;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF1B1B1B;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_dark2;
	}
	
	@Override
	public final boolean isDark() {
		return true;
	}

	@Override
	public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF111215);
	}
	
	/**
	 * The tint is the input color passed through ColorTheme.scaleColor with factor 0.8, where
	 * DarkTheme uses 0.6.
	 */
	@Override
	public final int getTintColor(int color) {
		return ColorTheme.scaleColor(color, 0.8F);
	}

	/**
	 * Zero, the fully transparent ARGB value.
	 */
	@Override
	public final int getAccentColor() {
		return 0;
	}
	
	@Override public final int getPlayResource() {
		return R.drawable.btn_ng_play;
	}
	@Override public final int getPauseResource() {
		return R.drawable.btn_ng_pause;
	}
	@Override public final int getNextResource() {
		return R.drawable.btn_ng_next;
	}
	@Override public final int getPreviousResource() {
		return R.drawable.btn_ng_prev;
	}
}
