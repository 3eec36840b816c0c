// Stands in for io.fabric.sdk.android.Fabric (the Fabric SDK, a service not rebuilt): logs the kits it
// is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
	public static void with(Context context, Crashlytics... kits) {
		Log.i("Fabric", "with " + kits.length + " kit(s) for " + context.getPackageName());
	}
}
