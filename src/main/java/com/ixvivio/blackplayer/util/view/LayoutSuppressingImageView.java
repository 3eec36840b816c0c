package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A {@link ImageView} that won't perform layout unless forced.
 * 
 */
public class LayoutSuppressingImageView extends ImageView {

	public LayoutSuppressingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void requestLayout() {
		// Only this view is marked for layout and the parent is never asked, so content changes
		// keep the current size.
		forceLayout();
	}
}
