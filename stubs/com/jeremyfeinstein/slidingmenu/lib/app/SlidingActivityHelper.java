// Stands in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper (SlidingMenu library, not
// served): puts an activity's content into a SlidingMenu once the activity is created.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
	private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.menuShowing";

	private final Activity activity;
	private SlidingMenu slidingMenu;
	private View viewAbove;
	private ViewGroup.LayoutParams aboveParams;
	private boolean slidingActionBarEnabled = true;

	public SlidingActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(activity);
	}

	/**
	 * Moves the content into the sliding menu: the whole window content (title bar included) when
	 * sliding the action bar is enabled, otherwise only the registered content view.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (slidingActionBarEnabled) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			decor.addView(slidingMenu, 0, matchParent);
			slidingMenu.setContent(decorChild, matchParent);
		} else {
			ViewGroup parent = (ViewGroup) viewAbove.getParent();
			int index = parent.indexOfChild(viewAbove);
			parent.removeView(viewAbove);
			parent.addView(slidingMenu, index, matchParent);
			slidingMenu.setContent(viewAbove, aboveParams);
		}
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING))
			slidingMenu.showMenu(false);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
	}

	/** Finds a view in the menu or the content held by the sliding menu. */
	public View findViewById(int id) {
		return slidingMenu.findViewById(id);
	}

	/** Records the activity's content view; it goes into the sliding menu in onPostCreate. */
	public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
		viewAbove = v;
		aboveParams = params;
	}

	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		slidingMenu.setMenu(v, params);
	}

	/** Takes effect in onPostCreate, so it must be called before. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		slidingActionBarEnabled = enabled;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void showMenu() {
		slidingMenu.showMenu(true);
	}

	/** There is only the one menu, so it is shown. */
	public void showSecondaryMenu() {
		slidingMenu.showMenu(true);
	}

	/** Back closes an open menu. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled() && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return false;
	}
}
