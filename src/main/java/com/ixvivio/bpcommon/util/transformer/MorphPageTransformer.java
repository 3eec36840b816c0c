package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages squeeze towards the edge they share: the leaving page narrows to nothing while the next
 * one widens out of the edge.
 */
public final class MorphPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0f ? page.getWidth() : 0f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
	}
}
