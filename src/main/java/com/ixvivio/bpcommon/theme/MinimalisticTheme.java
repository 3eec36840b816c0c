/*
 * Supplies the shared "Minimalistic" controller theme with the btn_min images. Its tint and
 * highlight ignore the passed color, and its background depends on whether UiPreferences reports a
 * tablet.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

public class MinimalisticTheme extends ControllerThemeBase {

	private static MinimalisticTheme instance;
	
	private MinimalisticTheme() {
		
	}
	
	/**
	 * Creates the single instance lazily, rechecking under the class lock.
	 */
	public static MinimalisticTheme getInstance(){
		if(instance==null){
			synchronized(MinimalisticTheme.class){
				if(instance==null){
					instance = new MinimalisticTheme();	
				}
			}
		}
		return instance;
	}
	
	@Override public final int getHighlightColor(int color) {
		return 0xFF006191;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF070707;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_min;
	}
	@Override
	public final boolean isDark() {
		return true;
	}
	/**
	 * On a tablet, returns a top-to-bottom GradientDrawable between two fixed colors; otherwise, a
	 * solid ColorDrawable. Each call builds a new drawable.
	 */
	@Override public final Drawable createBackground(Context c) {
		if(UiPreferences.isTablet(c)){
			GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[]{0xFF020202, 0xFF202636});
			return bg;
		}else{
			return new ColorDrawable(0xFF000000);
		}
	}
	
	/**
	 * Always returns the opaque constant 0xFFFFFFFF, whatever color is given.
	 */
	@Override public final int getTintColor(int color) {
		return 0xFFFFFFFF;
	}
	
	@Override public final int getAccentColor() {
		return 0xFF090909;
	}
	
	@Override public final int getPlayResource() {
		return R.drawable.btn_min_play;
	}
	@Override public final int getPauseResource() {
		return R.drawable.btn_min_paused;
	}
	@Override public final int getNextResource() {
		return R.drawable.btn_min_next;
	}
	@Override public final int getPreviousResource() {
		return R.drawable.btn_min_prev;
	}
}
