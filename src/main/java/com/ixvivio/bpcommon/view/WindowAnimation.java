/*
 * Plays the text_window animation resource on a view. It loads the animation once in the
 * constructor and reuses it.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.music.app.free.player.R;

public final class WindowAnimation implements TextAnimation {

	
	private Animation mAnimation;

	public WindowAnimation(Context c) {
		mAnimation = AnimationUtils.loadAnimation(c, R.anim.text_window);
	}
	
	@TargetApi(14)
	@Override
	public final void play(View view) {
		// Rewinds the shared Animation so a repeated play starts from its first frame.
		mAnimation.reset();
		view.startAnimation(mAnimation);
	}

}
