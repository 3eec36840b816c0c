/*
 * Supplies the shared "Stock 2" controller theme. It reuses StockTheme's btn_stock images with its
 * own layout, a gradient background and an alpha-masked tint.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.music.app.free.player.R;

public class Stock2Theme extends ControllerThemeBase {

	private static Stock2Theme instance;

	private Stock2Theme() {
	}
	
	/**
	 * Lazily creates one instance, rechecking inside the class lock.
	 */
	public static Stock2Theme getInstance(){
		if(instance==null){
			synchronized(Stock2Theme.class){
				if(instance==null){
					instance = new Stock2Theme();	
				}
			}
		}
		return instance;
	}
	
	@Override public final int getHighlightColor(int color) {
		return 0xFF006191;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF070809;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_stock2;
	}
	@Override
	public final boolean isDark() {
		return true;
	}
	/**
	 * Builds a new two-stop top-to-bottom gradient on each call, so callers never share one
	 * mutable drawable.
	 */
	@Override public final Drawable createBackground(Context c) {
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{0xFF020202, 0xFF222836});
		return bg;
	}
	
	/**
	 * A bitwise AND on the alpha byte: 0xFF123456 gives 0x66123456, while an alpha of 0x99 gives
	 * 0x00, because 0x99 and 0x66 share no bits.
	 */
	@Override public final int getTintColor(int color) {
		return 0x66FFFFFF & color;
	}
	
	/**
	 * An alpha of 0x09 over full RGB bits makes this accent nearly transparent.
	 */
	@Override public final int getAccentColor() {
		return 0x09FFFFFF;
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
