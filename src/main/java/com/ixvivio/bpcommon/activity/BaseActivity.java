/*
 * Base for player activities. It holds a name and an intent, compares names, and listens for
 * player state changes. Event code 7 produces the error_loading_track toast, and subclasses supply
 * initialize().
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.Intent;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

public abstract class BaseActivity extends Activity implements PlayerStateListener {

	public String name;
	public Intent intent;
	
	protected abstract void initialize();
	
	public final boolean matchesName(String otherName) {
		return this.name.equals(otherName);
	}
	
	@Override
	public final void onPlayerStateChanged(int event) {
		if (event == 7) {
			AppUtils.showToastResource(this, R.string.error_loading_track);
		}
	}
	
}
