package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink a little about their centre while they are moved off the middle.
 */
public final class SmallScalePageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.9f;

	@Override
	public void transformPage(View page, float position) {
		float scale = 1f - (1f - MIN_SCALE) * Math.min(1f, Math.abs(position));
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
