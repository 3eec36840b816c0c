package com.ixvivio.bpcommon.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A full cube turn about the shared edge, each face fading out as it turns away.
 */
public final class FadingCubePageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_ROTATION = 90f;

	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0f ? page.getWidth() : 0f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(MAX_ROTATION * position);
		page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
	}
}
