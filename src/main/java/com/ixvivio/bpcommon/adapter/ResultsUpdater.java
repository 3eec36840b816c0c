/*
 * Applies a finished search list to SearchAdapter on the handler's thread. It toggles the
 * empty-state view, plays a one-time list intro animation, then swaps the data in and notifies
 * observers.
 */
package com.ixvivio.bpcommon.adapter;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.ixvivio.bpcommon.util.AppUtils;

import java.util.List;

final class ResultsUpdater implements Runnable {

	public void run() {
		if(adapter.emptyView != null) {
			if(results == null || results.isEmpty()) {
				// The fade runs only when AppUtils.hasJellyBean is set and the view was not
				// already visible, so repeated empty searches don't replay it.
				if(AppUtils.hasJellyBean && adapter.emptyView.getVisibility() != View.VISIBLE) {
					AlphaAnimation emptyAnim = new AlphaAnimation(0.0f, 1.0f);
					emptyAnim.setDuration(240);
					emptyAnim.setInterpolator(new DecelerateInterpolator());
					adapter.emptyView.startAnimation(emptyAnim);
				}
				adapter.emptyView.setVisibility(View.VISIBLE);
			} else {
				if (adapter.emptyView.getVisibility() != View.GONE) {
					adapter.emptyView.setVisibility(View.GONE);
				}
				
				// Animate list header in
				if(!adapter.showAnimated) {
					if (adapter.listView != null) {
						AnimationSet listIntroAnim = new AnimationSet(true);
						listIntroAnim.addAnimation(new TranslateAnimation(
								0.0f,
								0.0f,
								AppUtils.dpToPixels(-12, adapter.context),
								0.0f));
						listIntroAnim.addAnimation(new AlphaAnimation(0, 1));
						listIntroAnim.setDuration(300);
						listIntroAnim.setInterpolator(new DecelerateInterpolator());
						adapter.listView.startAnimation(listIntroAnim);
					}
					adapter.showAnimated = true;
				}
			}
		}
		// The data swap happens even without an empty view, so the list still updates when
		// emptyView is null.
		adapter.items = results;
		adapter.notifyDataSetChanged();
	}
	
	final SearchAdapter adapter;
	List results;
	
	public ResultsUpdater(SearchAdapter searchadapter, List res) {
		super();
		this.adapter = searchadapter;
		this.results = res;
	}
}
