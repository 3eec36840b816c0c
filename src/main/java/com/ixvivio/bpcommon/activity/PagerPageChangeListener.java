/*
 * Keeps the PagerActivity tab title strip in step with the pager while the user swipes.
 */
package com.ixvivio.bpcommon.activity;

import android.support.v4.view.ViewPager;

final class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
	private final PagerActivity activity;
	
	PagerPageChangeListener(PagerActivity pagerActivity) {
		activity = pagerActivity;
	}

	@Override
	public final void onPageSelected(int position) {
	}
	
	@Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	// Forwarding the fractional offset moves the strip smoothly mid-swipe. For example,
    	// position 1 with offset 0.5 sits halfway between tabs 1 and 2.
    	activity.tabTitle.setScrollPosition(position, positionOffset);
    }
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
}
