package com.music.app.free.player.activities;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ixvivio.bpcommon.activity.BaseColorActivity;

/**
 * Now-playing host whose menu is a navigation drawer. SlidingMenuFragment calls its
 * setContentListener, refreshPage and getSlidingMenu, which BaseNowPlayingActivity declares.
 */
public abstract class DrawerActivity extends BaseColorActivity {
	DrawerLayout drawerLayout;
	/** The drawer's content, opened by DrawerOpenRunnable. */
	View drawerView;
}
