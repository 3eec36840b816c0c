/*
 * Click handler that shows the bundled license text asset in a web dialog titled License, through
 * the shared MediaDialogs helper.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.util.MediaDialogs;

final class ShowLicenseClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	ShowLicenseClickListener(final AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		MediaDialogs.showWebDialog(activity, "file:///android_asset/license.txt", "License");
	}
}
