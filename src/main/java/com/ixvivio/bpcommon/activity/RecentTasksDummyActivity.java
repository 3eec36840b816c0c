/*
 * Finishes as soon as it is created, so launching it shows nothing and leaves no screen behind.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.os.Bundle;

public class RecentTasksDummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		finish();
	}
}
