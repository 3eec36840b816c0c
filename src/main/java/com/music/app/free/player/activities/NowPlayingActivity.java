/*
 * Now-playing screen whose pager holds the music controller and, once set up, the play queue, with
 * a sliding library menu beside it. onRetainCustomNonConfigurationInstance passes needsReload
 * across a configuration change, and onCreate reads it back as menuOpenAtStart. When that value is
 * true, the queue page and sliding menu are set up at once. Otherwise only the controller page is
 * created and startupRunnable is posted 200 ms later. reloadUI rebuilds both pages while keeping
 * the selected page.
 */
package com.music.app.free.player.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixvivio.bpcommon.activity.NowPlayingBaseActivity;
import com.ixvivio.bpcommon.activity.NowPlayingPagerAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.MusicControllerFragment;
import com.music.app.free.player.genre.PlayQueueFragment;
import com.music.app.free.player.genre.SlidingMenuFragment;

import java.util.ArrayList;
import java.util.List;

public class NowPlayingActivity extends NowPlayingBaseActivity {

	/**
	 * Built once per activity with a reference to it, and posted through handler on a fresh start.
	 */
	protected final Runnable startupRunnable = new SlidingMenuSetupRunnable(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!AppUtils.hasKitKat && !hasCustomBackground()){
			viewPager.setBackgroundColor(0xff000000);
		}
		
		// Null on a fresh start. After a configuration change it holds the needsReload value
		// returned by onRetainCustomNonConfigurationInstance, which onCreate sets to true at its
		// end.
		Boolean menuOpenAtStart = (Boolean)getLastCustomNonConfigurationInstance();
		
		pagerAdapter = new NowPlayingPagerAdapter(getSupportFragmentManager(), false);
		
        List frags = new ArrayList(2);
        frags.add(new MusicControllerFragment());
        if(menuOpenAtStart != null && menuOpenAtStart){
        	frags.add(new PlayQueueFragment());
        }
        pagerAdapter.setFragments(frags);
		
		// Created before the postDelayed call below, which needs it.
		handler = new Handler();
		viewPager.setAdapter(pagerAdapter);
		
		// After a recreation, the menu fragment is placed in menu_frame and the sliding menu is
		// configured immediately, with no 200 ms delay.
		if(menuOpenAtStart != null && menuOpenAtStart){
			
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.menu_frame, new SlidingMenuFragment(), "slidingmenu").commit();
			
			SlidingMenu menu = getSlidingMenu();
			menu.setSlidingEnabled(true);
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			menu.setShadowWidthRes(R.dimen.shadow_width);
			menu.setShadowDrawable(R.drawable.shadow);
			menu.setFadeDegree(.85f);
			menu.setBehindScrollScale(0.f);
			
			// On the first page a swipe anywhere can open the menu; on other pages only the margin
			// does, so swipes elsewhere reach the pager.
			if(viewPager.getCurrentItem() == 0){
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				} else{
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
			
		}else{
			// A fresh start shows the controller page first and leaves the remaining setup to
			// startupRunnable.
			handler.postDelayed(startupRunnable, 200);
		}
		
		// Set last so that a configuration change after creation hands true to the next onCreate.
		needsReload = true;
	}
	

	/**
	 * A library page chosen in the sliding menu (17, 19, 25) is shown by the main screen: this
	 * screen closes with the page as its result.
	 */
	public void refreshPage(int page) {
		finishWithResult(page);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return needsReload;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		try {

			com.google.a.a.a.n.a().a(this);

		} catch (Exception ignored) {}
	}


	@Override
	@CallSuper
	public void reloadUI() {
		// The current page is read before the fragments are replaced and restored after, so a
		// reload keeps the user on the controller or the queue.
		int selPage = viewPager.getCurrentItem();
		
		List frags = new ArrayList(2);
        frags.add(new MusicControllerFragment());
        frags.add(new PlayQueueFragment());
        pagerAdapter.setFragments(frags);

		viewPager.setCurrentItem(selPage);
		
		// Runs only after the pages are in place; @CallSuper requires overriding classes to call
		// this method too.
		super.reloadUI();
	}


	@Override
	public void onStop() {
		super.onStop();


		try {

			com.google.a.a.a.n.a().b(this);

		} catch (Exception ignored) {}
	}
}
