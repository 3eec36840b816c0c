/*
 * Base activity that themes each screen and routes shared keys and playback events. onCreate
 * applies forced English, picks a theme from transparentStatus(), hides the support action bar,
 * colors the window and status bar, then inflates the subclass layout from getLayoutId() and
 * colors its layout_actionbar view. The menu key runs an action chosen by a stored preference, and
 * resuming marks the app as foreground and starts the playback service.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

/**
 * Base activity that applies the app's window, status bar and action bar theme.
 */
public abstract class ThemedActivity extends ReloadableActivity {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and before any layout is inflated.
		AppUtils.applyForceEnglish(this);
		super.onCreate(savedInstanceState);
		if (transparentStatus()) {
			ColorTheme.applyStatusBarTheme(this);
		} else {
			ColorTheme.applyTransparentTheme(this);
		}

		final ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.hide();
		}

		// Window, status bar and action bar coloring happen only when isTransparentWindows returns
		// false; this flag is read once and reused after setContentView.
		final boolean disableTransparency = UiPreferences.isTransparentWindows(this);
		final int actionBarColor = ViewThemeUtils.getActionBarColor(this);
		if (!disableTransparency) {
			getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
			if (AppUtils.hasLollipop && !transparentStatus()) {
				// Only on Lollipop and later, and only when transparentStatus() is false, the
				// status bar gets the action bar color passed through scaleColor with 0.94.
				getWindow().setStatusBarColor(ColorTheme.scaleColor(actionBarColor, 0.94f));
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Must come before the layout_actionbar lookup, which needs the inflated content view.
		setContentView(getLayoutId());

		if (!disableTransparency) {
			View layout_actionbar = findViewById(R.id.layout_actionbar);
			if (layout_actionbar != null) {
				layout_actionbar.setBackgroundColor(actionBarColor);
				ViewCompat.setElevation(layout_actionbar, AppUtils.dpToPixels(8, this));
			}
		}
	}

	/**
	 * Should return the layout ID to be set using setContentView()
	 */
	protected abstract int getLayoutId();

	@Override
	public boolean onMenuPress() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored menu_binding key, the menu key always shows the item menu.
		if (!preferences.contains("menu_binding")) {
			ItemMenu.show(this);
			return true;
		}
		
		String value = UiPreferences.getMenuBinding(this);
		
		if (value.equals("Open Search")) {
			Navigator.openSearch(this);
		} else if (value.equals("Next Track")) {
			PlaybackController.getInstance().playNext();
		} else if (value.equals("Play/Pause Music")) {
			PlaybackController.getInstance().togglePlayPause();
		} else if (value.equals("Open Settings")) {
			Navigator.openSettings(this);
		} else if (value.equals("Show Equalizer")) {
			// Returns true even when the equalizer is not the stock one and nothing opens.
			if (EffectsHelper.isStockEqualizer(this))
				EffectsHelper.openEqualizerPanel(this);
		} else if (value.equals("Show Now Playing")) {
			Navigator.openNowPlaying(this);
		} else
			return false;

		return true;
	}

	@Override
	public void onMusicPlayed() {
		Navigator.openNowPlaying(this);
	}
	
	@Override
	protected void onResume() {
		// Set before super.onResume, along with starting the service and refreshing the shuffle
		// state.
		PlaybackService.appInForeground = true;
		SongLibrary.ensureServiceRunning(this);
		PlaybackController.getInstance().notifyShuffleChanged(true);
		super.onResume();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			// The search key opens search and is still passed on to super.onKeyUp.
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				Navigator.openSearch(this);
			}
			return super.onKeyUp(keyCode, event);
		} catch (IllegalStateException e) {
		}
		// Reached only when an IllegalStateException is caught, reporting the key as unhandled.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 422 with RESULT_OK reloads the UI; every result still reaches super.
		if (requestCode == 422) {
			if (resultCode == RESULT_OK) {
				reloadUI();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
