// Stands in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase (SlidingMenu library, not
// served): what an activity hosting a SlidingMenu offers.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {
	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
