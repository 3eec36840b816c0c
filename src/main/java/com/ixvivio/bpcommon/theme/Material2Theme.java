/*
 * Supplies the shared "Material 2" controller theme, which uses the same btn_mtl images as
 * MaterialTheme and ClassicTheme. Only the layout and the background drawable color differ from
 * MaterialTheme.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.music.app.free.player.R;

public class Material2Theme extends ControllerThemeBase {
	private static Material2Theme instance;
	
	private Material2Theme() {
	}
	
	/**
	 * Builds the instance once, rechecking inside the class lock.
	 */
	public static Material2Theme getInstance(){
		if(instance==null){
			synchronized(Material2Theme.class){
				if(instance==null){
					instance = new Material2Theme();	
				}
			}
		}
		return instance;
	}
	
	/**
	 * Highlight and tint both return the input unchanged, so the caller's color decides both.
	 */
	@Override public final int getHighlightColor(int color) {
		return color;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF202020;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_material2;
	}
	
	@Override
	public final boolean isDark() {
		return true;
	}

	@Override
	public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF1A1A1A);
	}
	
	@Override
	public final int getTintColor(int color) {
		return color;
	}

	/**
	 * Zero is the fully transparent ARGB value.
	 */
	@Override
	public final int getAccentColor() {
		return 0;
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
