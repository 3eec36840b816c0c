/*
 * Fades text in while sliding it sideways to its resting position, taking 170 ms or 250 ms when
 * slow.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.view.View;

public final class SlideAnimation implements TextAnimation {
	
	private final boolean fromRight;
	private final int duration;

	public SlideAnimation(boolean slow, boolean fromRight) {
		duration = slow ? 250 : 170;
		this.fromRight = fromRight;
	}
	
	@TargetApi(14)
	@Override
	public final void play(View view) {
		view.setAlpha(0f);
		// The offset is 7% of the width, so a 400 px view starts 28 px away: at -28 when fromRight
		// is set, otherwise at +28.
		float distance = view.getWidth() * 0.07f;
		view.setTranslationX(fromRight ? -distance : distance);
		view.animate().alpha(1f).translationX(0).setDuration(duration).start();
		
	}

}
