package com.ixvivio.bpcommon.view;

import android.view.View;

/**
 * Entrance effect for text views, built by AnimationFactory. The same instance may be played many
 * times.
 */
public interface TextAnimation {

	/**
	 * Play the animation on the given view
	 */
	public void play(View view);
	
}
