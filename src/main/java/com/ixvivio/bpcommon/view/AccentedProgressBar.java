/*
 * Tints a ProgressBar's progress drawable with the theme accent color once, right after
 * construction. Every constructor calls applyAccentColor after super, so the drawable from the XML
 * attributes already exists; nothing is done when AppUtils.hasLollipop is set.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

/** Simple class applying color to ProgressIndicators on Pre-L devices. */
public class AccentedProgressBar extends ProgressBar {

	public AccentedProgressBar(Context context) {
		super(context);
		applyAccentColor();
	}

	public AccentedProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAccentColor();
	}

	public AccentedProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAccentColor();
	}

	public AccentedProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAccentColor();
	}

	private void applyAccentColor() {
		if (getContext() == null || AppUtils.hasLollipop)
			return;

		TypedArray a;

		try {
			// API 21 and up reads the platform colorAccent attribute, older versions the app's own
			// colorAccent attribute.
			if (Build.VERSION.SDK_INT >= 21)
				a = getContext().getTheme().obtainStyledAttributes(
						new int[] { android.R.attr.colorAccent });
			else {
				a = getContext().getTheme().obtainStyledAttributes(
						new int[] { R.attr.colorAccent });
			}
			// A theme without the attribute yields 0, a fully transparent color.
			int accentColor = a.getColor(0, 0);
			a.recycle();
			Drawable progressDrawable = getProgressDrawable();

			if (progressDrawable != null) {
				progressDrawable.setColorFilter(accentColor,
						PorterDuff.Mode.SRC_IN);
			}
		} catch (Throwable t) {
			// Any failure while reading the theme or tinting is logged rather than thrown, so
			// construction still succeeds.
			AppUtils.logException(t);
		}

		if (AppUtils.hasJellyBean) {
		}
	}
}
