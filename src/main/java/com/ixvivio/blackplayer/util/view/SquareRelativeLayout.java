/*
 * Measures with the width spec for both axes, so the height gets the width's constraint and
 * matches it when the width is exact.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that always has square dimensions
 */
public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(int widthspec, int heightspec) {
		super.onMeasure(widthspec, widthspec);
	}
}
