/*
 * Base activity that gives subclasses shared fade-in and fade-out view animations and public view
 * fields to fill in. On resume it makes sure the playback service is running before normal resume
 * work. It implements the reload and menu hooks as no-ops.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.SongLibrary;

import java.util.ArrayList;
import java.util.List;

public abstract class FadingActivity extends ThemedActivity {

	/**
	 * Returns the view to translationY 0 and full opacity over 370 ms after delay ms. A null view
	 * is ignored, so callers can pass views that a layout lacks.
	 */
	@TargetApi(14)
	public static void fadeIn(View v, int delay){
		if(v != null) {
			v.animate()
					.setDuration(370)
					.setInterpolator(interpolator)
					.translationY(0)
					.alpha(1)
					.setStartDelay(delay)
					.start();
		}
	}

	/**
	 * Shifts the view by dist pixels on Y while fading it out over 200 ms, with no start delay.
	 * fadeIn later undoes this by animating translation back to 0.
	 */
	@SuppressLint("NewApi")
	public static void fadeOut(View v, int dist){
		if(v != null) {
			v.animate()
					.setDuration(200)
					.setInterpolator(interpolator)
					.translationY(dist)
					.alpha(0)
					.start();
		}
	}
	
	/**
	 * Both animations share this curve, which starts fast and decelerates.
	 */
	protected static final Interpolator interpolator = new LinearOutSlowInInterpolator();

	public Button faqButton;
	public Button emailButton;
	public Button communityButton;
	public Button licenseButton;
	public TextView copyrightText;
	public TextView translateView;
	public TextView translateAddressView;
	public TextView handmadeView;
	public View emailView;
	public List animatedViews = new ArrayList();
	
	@Override
	protected void onResume() {
		SongLibrary.ensureServiceRunning(this);
		super.onResume();
	}

	@Override
	public void reloadUI() {
	}
	
	@Override
	public boolean onMenuPress() {
		return false;
	}
}
