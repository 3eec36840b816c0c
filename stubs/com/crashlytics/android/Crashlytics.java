// Stands in for com.crashlytics.android.Crashlytics (Fabric crash reporting, a service not rebuilt):
// what would be reported goes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}

	public static void log(String message) {
		Log.i(TAG, message);
	}
}
