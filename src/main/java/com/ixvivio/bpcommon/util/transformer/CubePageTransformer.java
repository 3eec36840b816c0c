package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages turn about their shared edge like two faces of a cube, by half a right angle at most.
 */
public final class CubePageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_ROTATION = 45f;

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0f ? page.getWidth() : 0f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(MAX_ROTATION * position);
	}
}
