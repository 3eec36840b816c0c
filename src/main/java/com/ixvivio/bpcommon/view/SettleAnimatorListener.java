/*
 * Commits a settle when its animation ends: resets the offset to zero and rotates pages per
 * settleAction, 1 next and 2 previous. A cancel sets a flag so the end callback Animator fires
 * afterwards does not commit; onAnimationStart clears it.
 */
package com.ixvivio.bpcommon.view;

import android.animation.Animator;

final class SettleAnimatorListener  implements Animator.AnimatorListener {
	public int settleAction;
	final CoverFlipView view;
	boolean cancelled;

	SettleAnimatorListener(final CoverFlipView view){
		this.view = view;
		this.cancelled = false;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		cancelled = false;
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (!cancelled){
			final CoverFlipView view = this.view;
			view.offset = 0;

			if (settleAction == 1){
				 view.showNextPage();
			} else if (settleAction == 2) {
				view.showPreviousPage();
			}		
		}
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		cancelled = true;
	}
}
