/*
 * Handles a tap in the accent color list. A locked entry shows a purchase toast and reopens the
 * picker. Any other entry stores its accent index and shows the one-time restart warning, then
 * reloads the UI of a ReloadableActivity or marks a SettingsActivity2 result as OK. The dialog is
 * cancelled in both cases.
 */
package com.ixvivio.bpcommon.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvivio.bpcommon.activity.ReloadableActivity;
import com.ixvivio.bpcommon.activity.SettingsActivity2;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

final class ColorClickListener implements DialogInterface.OnClickListener {
	
	final ColorItem[] colors;
	final Context context;
	
	ColorClickListener(ColorItem[] colors,
			Context context) {
		this.colors = colors;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is a position in the same array the list adapter was built from, so both must keep
		// the same order.
		boolean isLocked = colors[which].needsPurchase;
		if (isLocked) {
			AppUtils.showToastResource(context, R.string.Buy_Ex);
			ColorTheme.showColorPicker(context);
		} else {
			ColorTheme.setAccentIndex(context, 
					colors[which].colorIndex);
			ColorTheme.showRestartWarning(context);
			if (context instanceof ReloadableActivity)
				((ReloadableActivity)context).reloadUI();
			else if (context instanceof SettingsActivity2)
				((SettingsActivity2)context).setResult(Activity.RESULT_OK);
		}
		dialog.cancel();
	}
}
