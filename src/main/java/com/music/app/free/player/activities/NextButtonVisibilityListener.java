/*
 * Checkbox listener on the widget setup screen that shows or hides the preview's next button.
 */
package com.music.app.free.player.activities;

import android.view.View;
import android.widget.CompoundButton;

final class NextButtonVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final MinimalisticWidgetActivity activity;
	
	NextButtonVisibilityListener(MinimalisticWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// GONE rather than INVISIBLE, so the saved visibility value holds GONE when the widget
		// settings are stored.
		if (isChecked)
			this.activity.nextButton.setVisibility(View.VISIBLE);
		else
			this.activity.nextButton.setVisibility(View.GONE);	
	}
	
}
