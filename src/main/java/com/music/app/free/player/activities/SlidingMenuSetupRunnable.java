/*
 * Runnable that finishes setting up the sliding menu for NowPlayingActivity. It installs the menu
 * fragment, configures the menu's offset, shadow and fade, and picks a touch mode from the current
 * pager page. It then appends a play queue page to the pager adapter. Any exception is logged, and
 * whatever setup had already been applied stays in place.
 */
package com.music.app.free.player.activities;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.PlayQueueFragment;
import com.music.app.free.player.genre.SlidingMenuFragment;
import com.ixvivio.bpcommon.activity.NowPlayingPagerAdapter;
import com.ixvivio.bpcommon.util.AppUtils;

final class SlidingMenuSetupRunnable implements Runnable {
	final NowPlayingActivity activity;
	
	SlidingMenuSetupRunnable(NowPlayingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			// The tag "slidingmenu" is the one BaseSlidingActivity uses to find this fragment when
			// forwarding activity results.
			this.activity.getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.menu_frame, new SlidingMenuFragment(),
					"slidingmenu").commit();
			
			SlidingMenu sm = this.activity.getSlidingMenu();
			sm.setSlidingEnabled(true);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setFadeDegree(0.85f);
			sm.setBehindScrollScale(0.00f);
			// Full-screen drag opens the menu only on the first page; on later pages margin mode
			// keeps swipes free for the pager.
			if (this.activity.viewPager.getCurrentItem() == 0)
				this.activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			else
				this.activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			NowPlayingPagerAdapter adapter = this.activity.pagerAdapter;
			PlayQueueFragment queueFragment = new PlayQueueFragment();
			adapter.fragments.add(queueFragment);
			try {
				// An IllegalStateException from the refresh is ignored, and the queue fragment
				// stays in the list.
				adapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}
}
