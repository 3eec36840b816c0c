package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client of MediaDialogs.showWebDialog: the page itself loads in the dialog, links the
 * user follows open in the browser.
 */
final class WebDialogViewClient extends WebViewClient {
	private final Activity activity;

	WebDialogViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			AppUtils.showToast(activity, "No internet browser found.");
		}
		return true;
	}
}
