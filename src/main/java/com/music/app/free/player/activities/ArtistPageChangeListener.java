/*
 * Pager listener for ArtistDialog that only reacts to scrolling, moving the tab header indicator
 * in step with the swipe.
 */
package com.music.app.free.player.activities;

import android.support.v4.view.ViewPager;

final class ArtistPageChangeListener implements ViewPager.OnPageChangeListener {
	final ArtistDialog fragment;
	
	ArtistPageChangeListener(ArtistDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Passing the fractional offset lets the indicator slide smoothly between tabs instead of
		// jumping when a page settles.
		this.fragment.tabHeader.setScrollPosition(position, positionOffset);
	}

	@Override
	public final void onPageSelected(int position) {
	}
	
}
