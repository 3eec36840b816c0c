package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages spin about their centre and shrink as they slide away; a half turn at the edge.
 */
public final class SpinPageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_ROTATION = 180f;

	@Override
	public void transformPage(View page, float position) {
		float scale = Math.max(0f, 1f - Math.abs(position));
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotation(MAX_ROTATION * position);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
