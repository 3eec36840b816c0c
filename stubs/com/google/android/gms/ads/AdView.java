// Stands in for com.google.android.gms.ads.AdView (AdMob SDK, a service not rebuilt): an empty banner
// view that never loads an ad; its listener hears that none loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/** The error code AdMob gives when it has no ad to show. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** No ad is loaded; the listener set by then is told so from the main thread. */
	public void loadAd(AdRequest request) {
		Log.i("AdView", "no ad for unit " + adUnitId + " (" + adSize + ")");
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null)
				adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		});
	}

	/** Nothing was loaded, so there is nothing to release. */
	public void destroy() {
	}
}
