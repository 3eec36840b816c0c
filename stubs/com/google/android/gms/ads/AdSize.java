// Stands in for com.google.android.gms.ads.AdSize (AdMob SDK, a service not rebuilt): the size of a
// banner.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

	private final String name;

	private AdSize(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
