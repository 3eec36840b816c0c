/*
 * Base for the now-playing screens: a FixedViewPager inside a sliding menu, with a background
 * painted either from blurred album art or from a colour taken from that art, as the UI
 * preferences choose. Sliding-menu work is delegated to a SlidingActivityHelper that must receive
 * every content view and lookup. While a custom background is on, the activity listens to
 * PlaybackController between onResume and onPause and repaints through applyTrackArt, which uses
 * lastColorIndex to skip an album it has already painted. reloadUI re-reads the preferences and
 * marks the result, and the menu key runs the action stored in the preferences.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.AnimatedColorDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.ixvivio.bpcommon.view.PageChangeListener;
import com.music.app.free.player.R;

/** Abstract BaseActivity with core functionality of various ui Activities.
 *  - Blurred Album Art background
 *  - Various Menu Button behavior
 *  - Sliding Menu
 *  */
public abstract class NowPlayingBaseActivity extends ThemedActivity implements
		SlidingActivityBase, PlayerStateListener, PageChangeListener {

	/**
	 * Created at the start of onCreate; every setContentView, setBehindContentView, findViewById
	 * fallback and menu call below goes through it.
	 */
	protected SlidingActivityHelper slidingHelper;
	public  NowPlayingPagerAdapter pagerAdapter;
	public  FixedViewPager viewPager;
	/**
	 * Blurred-artwork mode; applyTrackArt checks it before useColorBackground, so it wins when
	 * both are true.
	 */
	protected boolean useAlbumArtBackground;
	/**
	 * Colour-from-artwork mode; it is read from preferences only when useAlbumArtBackground is
	 * false, otherwise it keeps its previous value.
	 */
	protected boolean useColorBackground;
	/**
	 * Fallback image passed to artwork loading; filled while a custom background is on and cleared
	 * by reloadUI when it is turned off.
	 */
	public  BitmapWrapperDrawable backgroundCache;
	public  Handler handler;
	public Boolean needsReload;
	/**
	 * Set by reloadUI; makes onBackPressed and finishWithResult add 0xf000000 to the result code.
	 */
	protected boolean reloaded = false;
	/**
	 * Album id last painted, or -1 after black or a reload; applyTrackArt compares against it to
	 * skip repainting.
	 */
	protected int lastColorIndex = -1;
	/**
	 * Animated colour drawables for the window and the pager in colour mode; applyTrackArt only
	 * moves their target colour.
	 */
	protected AnimatedColorDrawable windowBackground = new AnimatedColorDrawable();
	protected AnimatedColorDrawable viewBackground = new AnimatedColorDrawable();

	@Override
	@TargetApi(11)
	public void onCreate(Bundle b) {
		// The helper must exist before super.onCreate because layout setup during it runs through
		// the overridden setContentView, which calls the helper.
		this.slidingHelper = new SlidingActivityHelper(this);
		this.slidingHelper.onCreate(b);
		super.onCreate(b);
		
		overridePendingTransition(R.anim.nowplaying_enter, R.anim.nowplaying_activity_exit);
		
		ColorTheme.applyNowPlayingTheme(this);
		// Album art is checked first; the colour preference is consulted only when album art is
		// off.
		useAlbumArtBackground = UiPreferences.isAdaptiveBackground(this);
		if (!useAlbumArtBackground) {
			useColorBackground = UiPreferences.isColorUi(this);
		}
		if (hasCustomBackground()) {
			backgroundCache = DefaultImages.getSmallAlbumImage(this);
		}
		
		// Root layout
		handler = new Handler();
		setContentView(R.layout.activity_nowplaying);
		// Starts as 0 (RESULT_CANCELED) until finishWithResult or onBackPressed sets another code.
		setResult(0);
		// The menu frame goes to the helper as the view behind the content, not into the activity
		// window.
		setBehindContentView(R.layout.menu_frame);
		
		// PagerView
		this.viewPager = (FixedViewPager) findViewById(R.id.viewpager_activity_nowplaying);
		// Page changes reach onPageSelected below, which adjusts how the sliding menu can be
		// dragged.
		viewPager.setOnPageChangeListener(this);
		
		// Volume control Stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Navigator.applyPagerTransformer(viewPager, this);
	
		// The window background is replaced only on KitKat and later; the pager always gets the
		// animated colour drawable.
		if (useColorBackground) {
			if (AppUtils.hasKitKat) {
				getWindow().setBackgroundDrawable(windowBackground);
			}
			viewPager.setBackgroundDrawable(viewBackground);
		}
	}

	/** ThemedActivity sets this layout first; onCreate above sets it again through the helper. */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_nowplaying;
	}

	@Override
	public void onPageScrollStateChanged(int p) { }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) { }

	@Override
	public void onPageSelected(int pos) {
		// On page 0 the menu can be dragged from anywhere on screen; on other pages only from the
		// margin, so horizontal swipes there go to the pager.
		switch (pos) {
		case 0:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			break;
		default:
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			break;
		}
	}
	
	/**
	 * Re-reads the background preferences and switches between a custom background and plain
	 * black, adding or removing the player listener to match. The sliding-menu fragment is then
	 * handed the same 422 result, and lastColorIndex is reset so the next applyTrackArt repaints.
	 */
	@Override
	public void reloadUI() {
		this.useAlbumArtBackground = UiPreferences.isAdaptiveBackground(this);
		if (!this.useAlbumArtBackground) {
			this.useColorBackground = UiPreferences.isColorUi(this);
		}

		if (hasCustomBackground()) {
			PlaybackController.getInstance().addListener(this);
			if (this.backgroundCache == null) {
				this.backgroundCache = DefaultImages.getSmallAlbumImage(this);
			}
			// Only colour mode reinstalls its drawables here; album-art mode gets new backgrounds
			// from the next applyTrackArt.
			if (this.useColorBackground && !this.useAlbumArtBackground) {
				if (AppUtils.hasKitKat) {
					getWindow().setBackgroundDrawable(windowBackground);
				}
				if (viewPager != null) {
					viewPager.setBackgroundDrawable(viewBackground);
				}
			}
		} else {
			if (viewPager != null) {
				viewPager.setBackgroundDrawable(null);
			}
			// Without a custom background the pager background is cleared and the window is
			// painted opaque black.
			getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
			this.backgroundCache = null;
			PlaybackController.getInstance().removeListener(this);
		}
		Navigator.applyPagerTransformer(this.viewPager, this);		
		// A failure forwarding to the menu fragment is logged and does not stop the reload.
		try {
			Fragment f = getSupportFragmentManager().findFragmentByTag("slidingmenu");
			if (f != null)
				f.onActivityResult(422, Activity.RESULT_OK, null);
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		this.lastColorIndex = -1;
		this.reloaded = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 422 with RESULT_OK triggers the reload; the super call still runs for every
		// result.
		if (requestCode == 422 && resultCode == Activity.RESULT_OK) {
			reloadUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (this.reloaded) {
			// 0xf000000 tells the caller that the UI was reloaded while this screen was open.
			this.setResult(0xf000000);
		}
		this.finish();
		overridePendingTransition(R.anim.nowplaying_activity_enter, R.anim.nowplaying_new_exit);
	}

	/**
	 * Paints the background for the given track, where null means nothing is playing. In album-art
	 * mode a null track always crossfades to black, and a new album crossfades to its blurred art.
	 * In colour mode the target colour comes from the cache or is computed from the art, with
	 * black as the fallback. A track whose album equals lastColorIndex is skipped in both modes.
	 */
	public final void applyTrackArt(Track track) {
		if (useAlbumArtBackground) {
			if (track == null) {
				ColorDrawable black = new ColorDrawable(-16777216);
				// On KitKat and later the pager gets a colour-filtered bitmap copy while the
				// window gets the unfiltered drawable; earlier versions crossfade only the pager.
				if (AppUtils.hasKitKat) {
					Bitmap bmp = AppUtils.copyDrawableToBitmap(black);
					BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
					bmd.setColorFilter(AppUtils.getAdaptiveColorFilter(this));
					AppUtils.crossfadeViewBackground(viewPager, bmd);
					AppUtils.crossfadeWindowBackground(getWindow(), black);
				} else
					AppUtils.crossfadeViewBackground(viewPager, black);

				lastColorIndex = -1;

			} else if (track.albumId != lastColorIndex) {
				BitmapWrapperDrawable bm = backgroundCache;
				// Albums flagged in badAlbumIds skip loading and use backgroundCache as it is.
				if (!AlbumArt.badAlbumIds.get(track.albumId)) {
					bm = AlbumArt.loadScaledArtwork(this, track.albumId, backgroundCache);
				}

				BitmapDrawable fd = AppUtils.createBlurredBackground(bm, this, false);
				if (AppUtils.hasKitKat) {
					Bitmap bmp = AppUtils.copyDrawableToBitmap(fd);
					BitmapDrawable bmd = new BitmapDrawable(getResources(), bmp);
					bmd.setColorFilter(AppUtils.getAdaptiveColorFilter(this));
					AppUtils.crossfadeViewBackground(viewPager, bmd);
					AppUtils.crossfadeWindowBackground(getWindow(), fd);
				} else {
					AppUtils.crossfadeViewBackground(viewPager, fd);
				}
				lastColorIndex = track.albumId;				
			}
		} else if (useColorBackground) {
			try {
				// A null track is treated as album -1; for example, with no track and
				// lastColorIndex already -1, nothing is repainted.
				int aid = track != null ? track.albumId : -1;
				if (aid != lastColorIndex) {
					// The code treats -1 from the colour cache as no cached colour, which leads to
					// loading the art.
					int c = AlbumArt.getCachedColor(aid);
					if (c == -1) {
						// Falls back to black when no artwork is available
						c = -16777216;
						BitmapWrapperDrawable bm = backgroundCache;
						if (!AlbumArt.badAlbumIds.get(aid)) {
							bm = AlbumArt.loadScaledArtwork(this, aid, backgroundCache);	
						}
						if (bm != null) {
							c = AlbumArt.computeDarkColor(aid, bm);
						}
					}

					// As with the album art, the window colour changes only on KitKat and later.
					if (AppUtils.hasKitKat) {
						windowBackground.setTargetColor(c);
					}
					viewBackground.setTargetColor(c);						
					lastColorIndex = aid;
				}
			} catch (Throwable e) {
				AppUtils.logException(e);
			}
		}
	}

	@Override
	public final void onPlayerStateChanged(int changeType) {
		// Only change type 1 leads to a repaint; other player notifications are ignored here.
		if (changeType == 1) {
			Track track = MediaUtils.getCurrentTrack(this);
			applyTrackArt(track);			
		}
	}

	@Override
	protected void onResume() {
		// Registration is paired with the removal in onPause. The art is applied on every resume
		// so track changes made while paused are shown.
		if (useAlbumArtBackground || useColorBackground) {
			PlaybackController.getInstance().addListener(this);
		}
		applyTrackArt(MediaUtils.getCurrentTrack(this));
		SongLibrary.ensureServiceRunning(this);
		PlaybackService.appInForeground = true;
		PlaybackController.getInstance().notifyShuffleChanged(true);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending croutons are cancelled so none outlive this activity.
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (this.useAlbumArtBackground || this.useColorBackground) {
			PlaybackController.getInstance().removeListener(this);
		}
		super.onPause();
	}

	public final boolean hasCustomBackground() {
		return this.useAlbumArtBackground || this.useColorBackground;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// Views inside the sliding menu are not found in the content view, so a miss falls back to
		// the helper.
		View v = super.findViewById(id);
		if (v != null) {
			return v;
		}
		return slidingHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflated without a parent and routed to the three-argument overload, so the helper
		// registers every content view.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		slidingHelper.registerAboveContentView(v, params);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	@SuppressLint("NewApi")
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// The behind view is given only to the helper; the activity's own content is not changed.
		slidingHelper.setBehindContentView(v, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		slidingHelper.toggle();
	}

	@Override
	public void showContent() {
		slidingHelper.showContent();
	}

	@Override
	public void showMenu() {
		slidingHelper.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		slidingHelper.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		slidingHelper.setSlidingActionBarEnabled(b);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key is always consumed by onMenuPress; every other key goes to the helper first
		// and then to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			onMenuPress();
			handled = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Volume keys also notify the player before they are passed on.
				PlaybackController.getInstance().notifyPlayerUpdate();
			}
			
			handled =  slidingHelper.onKeyUp(keyCode, event);
			if (!handled) {
				handled = super.onKeyUp(keyCode, event);
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is passed to the default handling; the search screen opens on key up
		// (ThemedActivity.onKeyUp), once a press.
		return super.onKeyDown(keyCode, event);
	}
	
	public final void finishWithResult(int result) {
		// Example: result 25 after a reload becomes 25 | 0xf000000 = 0xf000019; without a reload
		// it stays 25.
		result = this.reloaded ? (result |= 0xf000000) : result;
		this.setResult(result);
		this.finish();
	}
	
	/** Handle Menu Button click 
	 *  Handles default action depending on settings. */
	@Override
	public boolean onMenuPress() {
		// With no stored menu_binding a chooser is shown; otherwise the stored string is matched
		// exactly, and an unknown string returns false. Playlists and a non-stock equalizer return
		// control to the caller with result codes 25 and 19.
		boolean handled = false;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (!prefs.contains("menu_binding")) {
			// Default setting not set.
			ItemMenu.showMenuBindingChooser(this);
			handled = true;
		} else {
			// Menu Button has a default function
			String action = UiPreferences.getMenuBinding(this);
			if (action.equals("Open Search")) {
				Navigator.openSearch(this);
				handled = true;
			} else if (action.equals("Next Track")) {
				PlaybackController.getInstance().playNext();
				handled = true;
			} else if (action.equals("Play/Pause Music")) {
				PlaybackController.getInstance().togglePlayPause();
				handled = true;
			} else if (action.equals("Open Settings")) {
				Navigator.openSettings(this);
				handled = true;
			} else if (action.equals("Show Playlists")) {
				this.finishWithResult(25);
				handled = true;
			} else if (action.equals("Show Equalizer")) {
				// The stock equalizer opens its panel in place; otherwise the caller is asked to
				// handle it through result 19.
				boolean inUse = EffectsHelper.isStockEqualizer(this);
				if (inUse) {
					EffectsHelper.openEqualizerPanel(this);
				} else {
					this.finishWithResult(19);
				}
				
				handled = true;
			} else if (action.equals("Show/Hide Left Menu")) {
				this.getSlidingMenu().toggle(true);
				handled = true;
			}
		}

		return handled;
	}

}
