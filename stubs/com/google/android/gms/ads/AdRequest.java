// Stands in for com.google.android.gms.ads.AdRequest (AdMob SDK, a service not rebuilt): a request for
// an ad, made by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
