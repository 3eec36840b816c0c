package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.ixvivio.bpcommon.activity.BaseColorActivity;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.SlidingMenuFragment;

/**
 * Activity hosting a sliding menu through SlidingActivityHelper. Lifecycle, content-view and key
 * calls are forwarded to the helper.
 */
@SuppressLint("NewApi")
public abstract class BaseSlidingActivity extends BaseColorActivity {
	protected SlidingActivityHelper slidingHelper;

	/** When set, NewArtistActivity does not re-apply its expanded header height on reload. */
	public static boolean compactHeaderDisabled;
	/**
	 * Set when the main screen's layout always shows the mini player's prev/next buttons; the
	 * settings then hide the "show_next_prev_buttons" switch, which would have no effect.
	 */
	public static boolean hideNextPrevButtons;

	/**
	 * Density recorded by the most recent onCreate and shared statically. It holds the default
	 * density until an activity is created.
	 */
	public static int density = DisplayMetrics.DENSITY_DEFAULT;
	
	private View decorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper must exist before setContentView, because the overridden setContentView
		// registers the view with it.
		slidingHelper = new SlidingActivityHelper(this);
		slidingHelper.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.densityDpi;
		
		UiPreferences.isImmersiveMode(this);
		// Constant value: padding and fullscreen flags below are always applied
		int uiOptions	= 2131558889;
		
		// Goes through the override below, so the helper registers the inflated layout as the
		// above content.
		this.setContentView(R.layout.viewpager_slideup);
		RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.adView);
		AdmobBannersManager.initBannerAds(this, searchBar);
		initViews();

		SlidingMenu sm = slidingHelper.getSlidingMenu();
		// With no menu_frame in the layout, the menu lives in the sliding behind view. Otherwise
		// the layout already contains it, so sliding is disabled.
		if (findViewById(R.id.menu_frame) == null) {
			menuOpen = false;
			// The behind view must be set before the transaction, so that R.id.menu_frame can be
			// found for replace.
			this.setBehindContentView(R.layout.menu_frame);
			sm.setSlidingEnabled(true);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame, new SlidingMenuFragment(),
							"slidingmenu").commit();
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		} else {
			// add a dummy view
			menuOpen = true;
			View v = new View(this);
			setBehindContentView(v);
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.menu_frame, new SlidingMenuFragment(),
							"slidingmenu").commit();
			sm.setSlidingEnabled(false);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			sm.showContent(false);
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    		DisplayMetrics dm = new DisplayMetrics();
    		wm.getDefaultDisplay().getMetrics(dm);
			
    		// An offset of the full screen width leaves the dummy behind view with zero width.
    		sm.setBehindOffset(dm.widthPixels);
		}
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setFadeDegree(0.85f);
		sm.setBehindScrollScale(0.00f);
		
		decorView = getWindow().getDecorView();
		View main_layout = findViewById(R.id.main_layout);
		if (uiOptions != 0) {
			main_layout.setPadding(0, 0, 0, 0);
		}
		if (AppUtils.hasJellyBeanMr2)
			main_layout.setBackgroundDrawable(null);
		if (uiOptions != 0) {
			// 0x400 is FLAG_FULLSCREEN, which hides the status bar.
			getWindow().setFlags(0x400, 0x400);     
		}
		this.tabletLayout = UiPreferences.isTablet(this);
	}

	/** ThemedActivity sets this layout first; onCreate above sets it again through the helper. */
	@Override
	protected int getLayoutId() {
		return R.layout.viewpager_slideup;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive flags are reapplied each time focus returns, because other windows can clear
		// them.
		if (UiPreferences.immersiveMode && hasFocus) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Successful request 422 results are passed to the menu fragment.
		if (requestCode == 422 && resultCode == RESULT_OK) {
			try {
				Fragment f = this.getSupportFragmentManager().findFragmentByTag("slidingmenu");
				if (f != null) f.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		} else if (requestCode == 421) {
			// Request 421 is relayed as a successful 422 only when all bits of 0x0f000000 are set.
			// For example, 0x0f000001 passes and 0x07000000 does not.
			if ((resultCode & 0x0f000000) == 0x0f000000) {
				try {
					Fragment f = this.getSupportFragmentManager().findFragmentByTag("slidingmenu");
					if (f != null) f.onActivityResult(422, RESULT_OK, data);
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		}
		
		// The base class still sees every result, including relayed ones.
		super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Views in the behind content are outside the activity's own hierarchy, so lookups fall
		// back to the helper.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}

	/**
	 * Sets the content view.
	 * 
	 * @param id
	 *            the new content view
	 */
	@Override
	public void setContentView(int id) {
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		slidingHelper.registerAboveContentView(v, params);
	}

	/**
	 * Set the behind view content to an explicit view. This view is placed
	 * directly into the behind view 's parent view that should have been added
	 * by onCreate().
	 * 
	 * @param id
	 *            Resource ID to be inflated.
	 */
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	/**
	 * Set the behind view content to an explicit view. This view is placed
	 * directly into the behind view 's parent view that should have been added
	 * by onCreate().
	 * 
	 * @param v
	 *            The desired content to display.
	 */
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Set the behind view content to an explicit view. This view is placed
	 * directly into the behind view's parent view that should have been added
	 * by onCreate().
	 * 
	 * @param v
	 *            The desired content to display.
	 * @param params
	 *            Layout parameters for the view.
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		slidingHelper.setBehindContentView(v, params);
	}
	
	

	/**
	 * Gets the sliding menu.
	 * 
	 * @return the sliding menu
	 */
	@Override
	public final SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}
	
	@Override
	public final void toggleMenu() {
		slidingHelper.toggle();
	}

	/**
	 * Show content.
	 */
	public final void showContent() {
		slidingHelper.showContent();
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingHelper.setSlidingActionBarEnabled(enabled);
	}

	/**
	 * On key up.
	 * 
	 * @param keyCode
	 *            the key code
	 * @param event
	 *            the event
	 * @return true, if successful
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When the helper consumes the key, the base class never sees it. An IllegalStateException
		// from the base class is logged and the key is reported as unhandled.
		boolean b = slidingHelper.onKeyUp(keyCode, event);
		if (b)
			return b;

		b = false;
		try {
			b = super.onKeyUp(keyCode, event);
		} catch (IllegalStateException e) {
			AppUtils.logException(e);
		}

		return b;
	}

}
