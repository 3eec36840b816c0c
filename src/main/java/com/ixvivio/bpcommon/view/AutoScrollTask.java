/*
 * Runnable that resets the pager's scroll state and then refreshes its pages, in that order.
 */
package com.ixvivio.bpcommon.view;

final class AutoScrollTask implements Runnable {
	final FixedViewPager pager;
	AutoScrollTask(FixedViewPager pager) {
		this.pager = pager;
	}
	@Override
	public final void run() {
		pager.resetScrollState();
		pager.refreshPages();
	}
}
