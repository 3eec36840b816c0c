/*
 * WebView client that loads every requested link inside the same WebView and returns true, so no
 * other app is asked to open it.
 */
package com.music.app.free.player.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LinkOpeningWebViewClient extends WebViewClient {
	final SettingsActivity activity;

	LinkOpeningWebViewClient(final SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		view.loadUrl(url);
		return true;
	}
}
