/*
 * Tints a SeekBar's progress drawable with the theme accent color right after construction. Each
 * constructor calls applyAccentColor after super, so the drawable from XML already exists. Nothing
 * happens when AppUtils.hasLollipop is set.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

/** SeekBar tinting its progress drawable with the theme's accent color on Pre-L devices. */
public class AccentedSeekBar extends SeekBar {

	public AccentedSeekBar(Context context) {
		super(context);
		applyAccentColor();
	}

	public AccentedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAccentColor();
	}

	public AccentedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAccentColor();
	}

	public AccentedSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAccentColor();
	}

	private void applyAccentColor() {
		if (getContext() == null || AppUtils.hasLollipop)
			return;

		TypedArray a;

		// API 21 and up reads the platform colorAccent attribute, older versions the app's own
		// attribute; a theme missing it gives 0, which is transparent.
		if (Build.VERSION.SDK_INT >= 21)
			a = getContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
		else {
			a = getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.colorAccent });
		}
		int accentColor = a.getColor(0, 0);
		// Reading the theme sits outside the try, so a failure here propagates out of the
		// constructor; only the tinting below is logged and swallowed.
		a.recycle();

		try {
			Drawable progressDrawable = getProgressDrawable();

			if (progressDrawable != null) {
				// SRC_IN paints the accent color only where the drawable has pixels, keeping its
				// shape and alpha.
				progressDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
			}

			if (AppUtils.hasJellyBean) {
			}
		} catch (Throwable t) {
			AppUtils.logException(t);
		}
	}
}
