package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages lie on a stack of cards: the page to the left slides away normally, the page to the
 * right waits underneath at its place, smaller and faded, and grows to full size as it comes up.
 */
public final class CardsPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position <= 0f || position > 1f) {
			page.setAlpha(position < -1f || position > 1f ? 0f : 1f);
			page.setTranslationX(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
		} else {
			page.setAlpha(1f - position);
			// Cancels the pager's slide, so the waiting card stays where it is.
			page.setTranslationX(page.getWidth() * -position);
			float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
