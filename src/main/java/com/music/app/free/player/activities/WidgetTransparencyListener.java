/*
 * Seek bar listener that previews the widget's transparency by tinting the controller layout's
 * black background.
 */
package com.music.app.free.player.activities;

import android.graphics.Color;
import android.widget.SeekBar;

final class WidgetTransparencyListener implements SeekBar.OnSeekBarChangeListener {
	final MinimalisticWidgetActivity activity;
	
	WidgetTransparencyListener(MinimalisticWidgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is used directly as the alpha of black: 0 is fully transparent, and 128 is
		// about half opaque.
		int color = Color.argb(progress, 0, 0, 0);
		this.activity.musicControllerLayout.setBackgroundColor(color);
	}
}
