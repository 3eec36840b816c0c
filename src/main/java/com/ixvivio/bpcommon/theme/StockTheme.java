/*
 * Supplies the shared "Stock" controller theme with the btn_stock images. Its highlight masks the
 * input alpha with 0x33, and its tint masks with 0x77 only when AppUtils.hasLollipop is set.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

public class StockTheme extends ControllerThemeBase {
	private static StockTheme instance;

	private StockTheme() {

	}

	/**
	 * Creates the single instance on the first call, checking again under the class lock.
	 */
	public static StockTheme getInstance() {
		if (instance == null) {
			synchronized (StockTheme.class) {
				if (instance == null) {
					instance = new StockTheme();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 0xFF123456 becomes 0x33123456; because the mask is bitwise, an input alpha of 0x44 yields
	 * 0x00.
	 */
	@Override public final int getHighlightColor(int color) {
		return 0x33FFFFFF & color;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF171717;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_stock;
	}
	
	@Override
	public final boolean isDark() {
		return true;
	}

	@Override
	public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF171717);
	}
	
	/**
	 * With the flag set, 0xFF123456 becomes 0x77123456; without it, the color is returned
	 * untouched.
	 */
	@Override
	public final int getTintColor(int color) {
		return AppUtils.hasLollipop ? (color & 0x77FFFFFF) : color;
	}

	@Override
	public final int getAccentColor() {
		return 0xFF111111;
	}
	
	@Override public final int getPlayResource() {
		return R.drawable.btn_stock_play;
	}
	@Override public final int getPauseResource() {
		return R.drawable.btn_stock_pause;
	}
	@Override public final int getNextResource() {
		return R.drawable.btn_stock_next;
	}
	@Override public final int getPreviousResource() {
		return R.drawable.btn_stock_prev;
	}
}
