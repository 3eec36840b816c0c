/*
 * Supplies the shared "Material" controller theme with the btn_mtl button images, fixed colors and
 * pass-through tint and highlight. It also offers a helper that pads an image view in proportion
 * to a given size.
 */
package com.ixvivio.bpcommon.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.music.app.free.player.R;

public class MaterialTheme extends ControllerThemeBase {
	private static MaterialTheme instance;
	
	private MaterialTheme() {
	}
	
	public static MaterialTheme getInstance(){
		if(instance==null){
			synchronized(MaterialTheme.class){
				if(instance==null){
					instance = new MaterialTheme();	
				}
			}
		}
		return instance;
	}
	
	/**
	 * Sets equal padding on all four sides at 2.5 times min, truncated to an int: min 8 gives 20
	 * and min 3 gives 7. A null view is ignored.
	 */
	public static void applyIconPadding(final ImageView iv, int min){
		if(iv != null){
			int padding = (int) (min * 2.5F);
			iv.setPadding(padding, padding, padding, padding);
		}
	}
	
	/**
	 * Returns the input unchanged, as getTintColor below does.
	 */
	@Override public final int getHighlightColor(int color) {
		return color;
	}
	
	@Override public final int getBackgroundColor() {
		return 0xFF202020;
	}
	
	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_controller_material;
	}
	
	@Override
	public final boolean isDark() {
		return true;
	}

	@Override
	public final Drawable createBackground(Context c) {
		return new ColorDrawable(0xFF191919);
	}
	
	@Override
	public final int getTintColor(int color) {
		return color;
	}

	/**
	 * Zero, a fully transparent ARGB value.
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
