/*
 * Opens the sliding menu of ViewPagerActivity when run, passing true to showMenu.
 */
package com.music.app.free.player.activities;

final class ShowMenuRunnable implements Runnable {
	final ViewPagerActivity activity;
	ShowMenuRunnable(final ViewPagerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.getSlidingMenu().showMenu(true);
	}
}
