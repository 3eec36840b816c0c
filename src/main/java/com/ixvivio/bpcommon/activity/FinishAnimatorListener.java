/*
 * Animator listener that closes the SearchActivity when its animation reaches its end. Start,
 * repeat and cancel callbacks are left empty.
 */
package com.ixvivio.bpcommon.activity;

import android.animation.Animator;

final class FinishAnimatorListener implements Animator.AnimatorListener {
	private final SearchActivity activity;
	FinishAnimatorListener(SearchActivity searchActivity) {
		activity = searchActivity;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// The activity stays open while the animation runs and closes only from this callback.
		activity.finish();

	}

	@Override
	public final void onAnimationCancel(Animator animation) {
	}
}
