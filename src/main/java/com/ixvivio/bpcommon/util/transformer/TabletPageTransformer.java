package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages tilt in depth about their vertical centre line, turned towards the middle of the screen.
 */
public final class TabletPageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_ROTATION = 30f;

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(-MAX_ROTATION * Math.max(-1f, Math.min(1f, position)));
	}
}
