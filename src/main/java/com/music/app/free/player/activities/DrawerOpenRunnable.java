/*
 * Runnable that opens DrawerActivity's drawer view.
 */
package com.music.app.free.player.activities;

final class DrawerOpenRunnable implements Runnable {
	final DrawerActivity activity;
	
	DrawerOpenRunnable(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.drawerLayout.openDrawer(this.activity.drawerView);
	}
}
