/*
 * Fades a view from fully transparent to opaque over 300 ms using the property animator.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.view.View;

public final class FadeAnimation implements TextAnimation {

	
	public FadeAnimation() {
		
	}
	@TargetApi(14)
	@Override
	public final void play(View view) {
		view.setAlpha(0f);
		view.animate().alpha(1f).setDuration(300).start();
	}

}
