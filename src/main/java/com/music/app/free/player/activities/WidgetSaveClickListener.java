/*
 * Save handler for the minimalist widget setup screen. It stores the preview's button visibilities
 * and transparency under per-widget preference keys, then returns RESULT_OK with the widget id and
 * closes the activity.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;

final class WidgetSaveClickListener implements View.OnClickListener {
	final MinimalisticWidgetActivity activity;
	
	WidgetSaveClickListener(MinimalisticWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent resultValue = new Intent();
		// The result intent carries the widget id so the host knows which widget was configured.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.activity.wdgtid);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor edit = prefs.edit();
		// Example: for widget id 7 the keys are "minWidget7_play", "_prev", "_next" and
		// "_transparency"; the buttons store their View visibility constant, VISIBLE or GONE.
		edit.putInt("minWidget" + this.activity.wdgtid + "_play", this.activity.playButton.getVisibility());
		edit.putInt("minWidget" + this.activity.wdgtid + "_prev", this.activity.prevButton.getVisibility());
		edit.putInt("minWidget" + this.activity.wdgtid + "_next", this.activity.nextButton.getVisibility());
		edit.putInt("minWidget" + this.activity.wdgtid + "_transparency", this.activity.transparencySeekBar.getProgress());
		// commit writes the values synchronously, before the activity finishes.
		edit.commit();
		this.activity.setResult(Activity.RESULT_OK, resultValue);
		this.activity.finish();
	}

}
