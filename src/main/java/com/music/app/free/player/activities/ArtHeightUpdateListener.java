/*
 * Animator callback that resizes the artist icon in NewArtistActivity to the animator's current
 * integer value on each frame, so its height follows the animation.
 */
package com.music.app.free.player.activities;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class ArtHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final NewArtistActivity activity;
	
	ArtHeightUpdateListener(NewArtistActivity activity) {
		this.activity	 = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		 // The cast needs an animator built from int values; re-setting the layout params makes
		 // the view lay out again at the new height.
		 final Integer val = (Integer) animation.getAnimatedValue();
         final ViewGroup.LayoutParams layoutParams = this.activity.artistIcon.getLayoutParams();
         layoutParams.height = val;
         this.activity.artistIcon.setLayoutParams(layoutParams);
	}
	
}
