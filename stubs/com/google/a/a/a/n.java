// Stands in for com.google.a.a.a.n, an obfuscated analytics tracker (EasyTracker style; the service is
// not rebuilt): it records activity starts and stops and events in the log.
package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

public final class n {
	private static final String TAG = "Analytics";
	private static final n tracker = new n();

	private int activeActivities;

	private n() {
	}

	/** Returns the tracker. */
	public static n a() {
		return tracker;
	}

	/** Returns the tracker, for sending events. */
	public static n b() {
		return tracker;
	}

	/** Records that activity started. */
	public void a(Activity activity) {
		activeActivities++;
		Log.i(TAG, "start " + activity.getClass().getSimpleName() + ", " + activeActivities + " active");
	}

	/** Records that activity stopped. */
	public void b(Activity activity) {
		activeActivities--;
		Log.i(TAG, "stop " + activity.getClass().getSimpleName() + ", " + activeActivities + " active");
	}

	/** Records an event. */
	public void a(String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " = " + value);
	}
}
