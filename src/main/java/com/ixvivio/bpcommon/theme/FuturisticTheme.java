/*
 * Supplies the shared "Futuristic" controller theme with its own layout and the btn_fut images. It
 * is the only shown theme whose isDark returns false, and its background color comes from
 * ColorTheme at call time rather than from a constant.
 */
package com.ixvivio.bpcommon.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

@SuppressLint("NewApi")
public class FuturisticTheme extends ControllerThemeBase {

	private static FuturisticTheme instance;
	
	private FuturisticTheme() {
	}
	
	public static FuturisticTheme getInstance(){
		if(instance==null){
			synchronized(FuturisticTheme.class){
				if(instance==null){
					instance = new FuturisticTheme();
				}
			}
		}
		return instance;
	}
	
	/**
	 * ANDs the alpha byte with 0x66 and keeps the RGB bits: 0xFF123456 becomes 0x66123456, but an
	 * input alpha of 0x80 gives 0x00, because the mask is bitwise, not a cap.
	 */
	@Override public final int getHighlightColor(int color) {
		return color & 0x66FFFFFF;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF070707;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_fut;
	}
	@Override public final boolean isDark() {
		return false;
	}
	@Override public final Drawable createBackground(Context c) {
		return new ColorDrawable(ColorTheme.getDarkBackgroundColor(c));
	}
	
	@Override public final int getTintColor(int color) {
		return color;
	}
	
	/**
	 * The alpha byte is zero, so this accent is fully transparent.
	 */
	@Override public final int getAccentColor() {
		return 0x00071221;
	}
	
	@Override public final int getPlayResource() {
		return R.drawable.btn_fut_play;
	}
	@Override public final int getPauseResource() {
		return R.drawable.btn_fut_paused;
	}
	@Override public final int getNextResource() {
		return R.drawable.btn_fut_next;
	}
	@Override public final int getPreviousResource() {
		return R.drawable.btn_fut_prev;
	}
}
