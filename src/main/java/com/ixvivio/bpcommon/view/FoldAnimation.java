/*
 * Plays the text_fold animation resource. If loading throws, it logs the error and falls back to a
 * 200 ms alpha fade from 0 to 1.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

public final class FoldAnimation implements TextAnimation {
	
	private Animation mFoldAnim;

	public FoldAnimation(Context c) {
		try {
			mFoldAnim = AnimationUtils.loadAnimation(c, R.anim.text_fold);
			
		} catch (Throwable t) {
			AppUtils.logException(t);
			mFoldAnim = new AlphaAnimation(0, 1);
			mFoldAnim.setDuration(200);
		}
		
		
	}
	
	
	@TargetApi(14)
	@Override
	public final void play(View view) {
		// The same Animation object is reused on every call, and reset rewinds it so each play
		// starts from the beginning.
		mFoldAnim.reset();
		view.startAnimation(mFoldAnim);
	}

}
