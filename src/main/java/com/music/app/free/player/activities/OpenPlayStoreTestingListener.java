/*
 * Opens a fixed testing-program web page with ACTION_VIEW when clicked, and shows a toast instead
 * when starting the activity fails.
 */
package com.music.app.free.player.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

final class OpenPlayStoreTestingListener implements View.OnClickListener {
	final AboutActivity activity;
	OpenPlayStoreTestingListener(final AboutActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		if (activity != null) {
			// Any exception from startActivity, such as no app that can view the link, leads to
			// the toast.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/apps/testing/com.music.app.free.player")));
            } catch (Exception ex) {
            	AppUtils.showToast(activity, "No internet browser found.");
            }
		}
	}
}
