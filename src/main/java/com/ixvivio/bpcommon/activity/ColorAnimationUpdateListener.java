/*
 * Applies each frame of a colour animation as the SearchActivity window background.
 */
package com.ixvivio.bpcommon.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;

final class ColorAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final SearchActivity activity;
	
	ColorAnimationUpdateListener(SearchActivity searchActivity) {
		activity = searchActivity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// The cast needs an animator whose values are Integer colours, such as one from an ARGB
		// evaluator. Any other value type throws ClassCastException here.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable((Integer) animation.getAnimatedValue()));
	}
}
