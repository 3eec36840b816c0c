/*
 * Checkbox listener on the widget setup screen that toggles the preview's play button.
 */
package com.music.app.free.player.activities;

import android.view.View;
import android.widget.CompoundButton;

final class PlayButtonVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final MinimalisticWidgetActivity activity;
	
	PlayButtonVisibilityListener(MinimalisticWidgetActivity activity) { 
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Unchecked means GONE; that visibility value is what the save listener later stores for
		// this widget.
		if (isChecked)
			this.activity.playButton.setVisibility(View.VISIBLE);
		else
			this.activity.playButton.setVisibility(View.GONE);	
	}
	
}
