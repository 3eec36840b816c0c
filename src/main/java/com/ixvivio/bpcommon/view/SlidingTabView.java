package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the main screen's action bar (SlidingTextView, or CenterSlidingTextView for
 * centred tabs). The page titles, scroll offset, header clicks and refresh are those of
 * ThemedView.
 */
public abstract class SlidingTabView extends ThemedView {

	public SlidingTabView(Context context) {
		super(context);
	}

	public SlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingTabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
