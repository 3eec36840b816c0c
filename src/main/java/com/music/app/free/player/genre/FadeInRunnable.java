/*
 * Runs when the list's fade-out to 0.13 alpha ends on the newer animation path. It clears the tags
 * of the visible rows, hands the fragment's current theme to the menu adapter and swaps in that
 * theme's background. It then animates the list back to full alpha and scale over 300 ms.
 */
package com.music.app.free.player.genre;

import android.view.View;
import android.widget.ListView;

import com.ixvivio.bpcommon.util.AppUtils;

final class FadeInRunnable implements Runnable {
	final SlidingMenuFragment fragment;
	final ListView listView;
	
	FadeInRunnable(SlidingMenuFragment frag, ListView parent) {
		fragment = frag;
		listView = parent;
	}

	@Override
	public final void run() {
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
		
		listView.animate().setInterpolator(SlidingMenuFragment.decelerateInterpolator)
        .alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
        .setDuration(300L).start();
	}
}
