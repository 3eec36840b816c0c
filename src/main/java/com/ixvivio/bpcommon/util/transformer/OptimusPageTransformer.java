package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The next page slides in over the current one, which stays where it is, shrinks and fades as it
 * is covered.
 */
public final class OptimusPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.8f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1f || position >= 0f) {
			page.setAlpha(position < -1f || position > 1f ? 0f : 1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			page.setAlpha(1f + position);
			page.setTranslationX(page.getWidth() * -position);
			float scale = 1f + (1f - MIN_SCALE) * position;
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
