package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages swing about a point below their bottom centre, tilting as they slide like pages of a
 * fan.
 */
public final class SammyPageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_ROTATION = 15f;

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight());
		page.setRotation(MAX_ROTATION * position);
	}
}
