/*
 * Quintic ease-out that maps t to (t-1)^5+1, so 0.5 gives 0.96875.
 */
package com.ixvivio.bpcommon.view;

import android.view.animation.Interpolator;

final class QuintOutInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(float t) {
		t-=1.0f;
		return t*t*t*t*t + 1;
	}
}
