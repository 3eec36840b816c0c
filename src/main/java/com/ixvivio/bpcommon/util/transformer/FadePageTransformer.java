package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages do not move: the leaving page fades out where it is while the next one fades in.
 */
public final class FadePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		// A page a full width or more away stays off screen, so a faded-out neighbour never lies
		// over the current page and takes its taps.
		page.setTranslationX(Math.abs(position) >= 1f ? 0f : page.getWidth() * -position);
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
