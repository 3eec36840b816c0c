/*
 * Supplies the shared "Dark" controller theme, which is the default name when
 * AppUtils.isExtendedBuild is false. It shares the btn_ng images with Dark2Theme but has its own
 * layout and colors, a lower tint factor and a shadow flag.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

public class DarkTheme extends ControllerThemeBase {
	private static DarkTheme instance;

	private DarkTheme() {

	}

	/**
	 * Creates the single instance on first use, checking again under the class lock.
	 */
	public static DarkTheme getInstance() {
		if (instance == null) {
			synchronized (DarkTheme.class) {
				if (instance == null) {
					instance = new DarkTheme();
				}
			}
		}
		return instance;
	}
	
	@Override public final int getHighlightColor(int color) {
		return 0xFF212121;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF0A0A0A;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_dark;
	}
	
	@Override
	public final boolean isDark() {
		return true;
	}

	@Override
	public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF040809);
	}
	
	/**
	 * Uses the same scaling helper as Dark2Theme, but with factor 0.6 instead of 0.8.
	 */
	@Override
	public final int getTintColor(int color) {
		return ColorTheme.scaleColor(color, 0.6F);
	}

	@Override
	public final int getAccentColor() {
		return 0xFF040F11;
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
	
	/**
	 * Overrides the base default of false; among the shown themes, only this one returns true.
	 */
	@Override
	public final boolean hasShadow() {
		return true;
	}
}
