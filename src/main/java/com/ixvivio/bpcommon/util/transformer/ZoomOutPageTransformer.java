package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages zoom out and fade while they move, and are drawn closer together so their edges stay in
 * view.
 */
public final class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1f || position > 1f) {
			page.setAlpha(0f);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
		float horizontalMargin = page.getWidth() * (1f - scale) / 2f;
		float verticalMargin = page.getHeight() * (1f - scale) / 2f;
		// Pulls the page back by the width it lost, less half of the height it lost.
		if (position < 0f) {
			page.setTranslationX(horizontalMargin - verticalMargin / 2f);
		} else {
			page.setTranslationX(-horizontalMargin + verticalMargin / 2f);
		}
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1f - MIN_SCALE) * (1f - MIN_ALPHA));
	}
}
