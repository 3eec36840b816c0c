// Stands in for com.google.android.gms.ads.AdListener (AdMob SDK, a service not rebuilt): hears how
// loading an ad went.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** Called when an ad has loaded; subclasses react. */
	public void onAdLoaded() {
	}

	/** Called when no ad could be loaded; subclasses react. */
	public void onAdFailedToLoad(int errorCode) {
	}
}
