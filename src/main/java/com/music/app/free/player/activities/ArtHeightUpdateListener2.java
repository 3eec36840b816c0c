/*
 * Frame-by-frame listener that copies the animator's current integer value into the artist icon's
 * layout height in NewArtistActivity.
 */
package com.music.app.free.player.activities;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class ArtHeightUpdateListener2 implements ValueAnimator.AnimatorUpdateListener {
	final NewArtistActivity activity;
	
	ArtHeightUpdateListener2(NewArtistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		 // The animator must yield Integer values or this cast throws; setLayoutParams is what
		 // makes the changed height take effect.
		 final Integer val = (Integer) animation.getAnimatedValue();
         final ViewGroup.LayoutParams layoutParams = this.activity.artistIcon.getLayoutParams();
         layoutParams.height = val;
         this.activity.artistIcon.setLayoutParams(layoutParams);
	}
}
