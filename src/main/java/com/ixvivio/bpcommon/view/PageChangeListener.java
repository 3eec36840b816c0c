package com.ixvivio.bpcommon.view;

import android.support.v4.view.ViewPager;

/**
 * Listener for page change events.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {

    /**
     * Called when the scroll state changes.
     */
	public void onPageScrollStateChanged(int state);

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	/**
	 * Called with the position of the newly selected page.
	 */
	public void onPageSelected(int position);
}
