package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages do not move: the leaving page fades out where it is while the next one fades in.
 */
public final class FadePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setTranslationX(page.getWidth() * -position);
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
