/*
 * Counterpart of FadeInRunnable for older platforms, attached to the 1 to 0.13 alpha animation
 * that SlidingMenuFragment starts on a theme change. When that animation ends, the list is hidden
 * and its visible rows lose their tags. The adapter and background then take the fragment's
 * current theme, and a 0.13 to 1 alpha animation is started with a FadeInListener.
 */
package com.music.app.free.player.genre;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

import com.ixvivio.bpcommon.util.AppUtils;

final class FadeOutListener implements Animation.AnimationListener {
	final SlidingMenuFragment fragment;
	final ListView listView;
	FadeOutListener(SlidingMenuFragment frag, ListView lv) {
		fragment = frag;
		listView = lv;
	}

	/**
	 * Only the end of the animation matters; start and repeat are ignored.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		listView.setVisibility(View.INVISIBLE);
		try {
			for(int i = 0; i < listView.getChildCount(); i++){
				View itemView = listView.getChildAt(i);
				if(itemView != null){
					itemView.setTag(null);
				}
			}
			if(fragment.menuAdapter != null){
				fragment.menuAdapter.setTheme(fragment.theme);
			}
		} catch (Throwable e) {
			AppUtils.logException(e);
		}
		listView.setBackgroundDrawable(fragment.theme
				.createBackground(fragment.getActivity()));
		
		AlphaAnimation newAnimation = new AlphaAnimation(0.13f,1);
		newAnimation.setDuration(300);
		newAnimation.setInterpolator(SlidingMenuFragment.decelerateInterpolator);
		newAnimation.setAnimationListener(new FadeInListener(this));
		listView.startAnimation(newAnimation);
	}
}
