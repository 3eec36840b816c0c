/*
 * Static accessors for interface preferences in the default SharedPreferences. Each accessor is
 * guarded by ensurePrefs, which loads the static prefs field from the first non-null Context and
 * caches it. Reads that need a platform feature check AppUtils version or build flags first and
 * return false when the flag is off, ignoring any stored value. String-valued settings are matched
 * exactly against fixed names, and unmatched values fall through to a fixed result. Two further
 * static caches hold the immersive-mode flag and the tablet resource lookup.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.music.app.free.player.R;

public final class UiPreferences {

	/**
	 * Held separately from PlayerSettings.prefs, though both come from the same default
	 * SharedPreferences.
	 */
	protected static SharedPreferences prefs;
	
	/**
	 * Snapshot of isImmersiveMode, current only as of the last refreshImmersiveMode call.
	 */
	public static boolean immersiveMode;
	
	public static void refreshImmersiveMode(Context context) {
		// Reads through isImmersiveMode, so the field is always false below KitKat.
		immersiveMode = isImmersiveMode(context);
	}
	
	public static boolean isImmersiveMode(Context context) {
		// The version check comes first, so below KitKat this returns false without touching
		// prefs.
		if (!AppUtils.hasKitKat || !ensurePrefs(context)) {
			return false;			
		}
		
		return prefs.getBoolean("immersive_mode", false);
	}
	
	/**
	 * Maps the stored name to an animation resource. A missing or unknown name, or missing prefs,
	 * gives the slide-left animation.
	 */
	public static Animation getTextAnimation(Context context) {
		if (!ensurePrefs(context)) {
			return AnimationUtils.loadAnimation(context, R.anim.text_slide_left);
		}
		String animationString = prefs.getString("text_animation", "Slide Left");	
		
		if (animationString.equals("Slide Left")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_slide_left);
		} else if (animationString.equals("Slide Right")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_slide_right);
		} else if (animationString.equals("Fade")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_fade);
		} else if (animationString.equals("Window")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_window);
		} else if (animationString.equals("Fold")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_fold);
		} else if (animationString.equals("Slide Left Slow")) {
			return AnimationUtils.loadAnimation(context, R.anim.text_slide_left_slow);
		} else {
			return AnimationUtils.loadAnimation(context, R.anim.text_slide_left);
		}					
	}
	
	public static ImageView.ScaleType getAlbumArtScaleType(Context context) {
		
		if (!ensurePrefs(context)) {
			return ImageView.ScaleType.CENTER_CROP;
		}
		
		String scaleType = null;
		// The default depends on the static layout flag: tablet layouts fall back to "Fit Center"
		// and others to "Fill Height". For example, a phone with nothing stored gets "Fill
		// Height", which maps to CENTER_CROP.
		if (BaseNowPlayingActivity.tabletLayout) {
			scaleType = prefs.getString("album_art_scaletype", "Fit Center");	
		} else {
			scaleType = prefs.getString("album_art_scaletype", "Fill Height");	
		}
	
		// Matching is exact and case-sensitive: "Stretch" maps to FIT_XY, and any unknown name
		// maps to CENTER_CROP.
		if (scaleType.equals("Fit Center")) {
			return ImageView.ScaleType.FIT_CENTER;
		} else if (scaleType.equals("Fill Height")) {
			return ImageView.ScaleType.CENTER_CROP;
		} else if (scaleType.equals("Stretch")) {
			return ImageView.ScaleType.FIT_XY;
		} else {
			return ImageView.ScaleType.CENTER_CROP;
		}				
	}
	
	public static boolean isPersistentServiceEnabled(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("persistent_service", false);
	}
	
	private static boolean tabletChecked = false;
	private static boolean isTablet = false;
	
	/**
	 * Caches the resource lookup after the first non-null context. A null context before that
	 * returns false without caching, so a later call that has a context still does the lookup.
	 */
	public static boolean isTablet(Context context) {		
		if (!tabletChecked) {
			
			if (context == null) {
				return false;
			}
			
			// Reads a boolean resource, whose value can vary with resource qualifiers.
			isTablet = context.getResources().getBoolean(R.bool.isTablet);
			tabletChecked = true;			
		}
		
		return isTablet;
	}
	
	public static boolean isPlayqueueButtonsOnPlaylist(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		// When unset, this defaults to the tablet flag, so tablets show the buttons until the user
		// changes the setting.
		return prefs.getBoolean("playqueue_buttons_playlist", isTablet(context));
	}
	
	public static boolean isExtremeCoverQuality(Context context) {
		// Below KitKat this is always false; from KitKat on, the unset default is true.
		if (!ensurePrefs(context) || !AppUtils.hasKitKat) {
			return false;
		}
		return prefs.getBoolean("extreme_cover_quality", true);
	}
	
	public static boolean setMenuBinding(String value, Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		// Stores the raw string; getMenuBinding returns "Open Search" when it is unset.
		return prefs.edit().putString("menu_binding", value).commit();
	}
	
	public static boolean isScreenAlwaysOn(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("screen_always_on", false);
	}
	
	public static boolean setScreenAlwaysOn(Context context, boolean value) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("screen_always_on", value).commit();
	}
	
	public static boolean isAdaptiveBackground(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("adaptive_background", false);
	}
	
	public static boolean isColorUi(Context context) {
		if (!AppUtils.hasIceCreamSandwich || !ensurePrefs(context)) {
			return false;
		}
		// Always false below Ice Cream Sandwich. When unset, it defaults to true only on KitKat
		// and later.
		return prefs.getBoolean("color_ui", AppUtils.hasKitKat);
	}

	public static boolean setAdaptiveBackground(Context context, boolean value) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("adaptive_background", value).commit();
	}
	
	public static boolean setColorUi(Context context, boolean value) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("color_ui", value).commit();
	}

	public static boolean isDurationHidden(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		// Inverts show_duration: an unset key reads false, so the duration counts as hidden.
		// Without prefs the result is false.
		return !prefs.getBoolean("show_duration", false);
	}
	
	public static boolean isShowNextPrevButtons(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("show_next_prev_buttons", false); 
	}
	
	public static String getMenuBinding(Context context) {
		if (!ensurePrefs(context)) {
			return "Open Search";
		}
		return prefs.getString("menu_binding", "Open Search");
	}
	
	public static boolean isFirstLaunch(Context context) {		
		// Only the presence of the key matters, not its value; markFirstStarted writes it. Without
		// prefs this also reports a first launch.
		if (!ensurePrefs(context) ||
				!prefs.contains("first_started")) {
			return true;			
		}
		
		return false;	
	}
	
	/**
	 * Set that this app has been started at least once. 
	 * Used to check whether this is the first time starting. 
	 */
	public static void markFirstStarted(Context context) {
		if (ensurePrefs(context)) {
			prefs.edit().putBoolean("first_started", true).commit();		
		}
	}
	
	public static boolean isArtistListGrid(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		String artistViewType = prefs.getString("artistlist_type", "Grid");
		// Only the exact string "List" selects the list; anything else, including an unset value,
		// means grid.
		if (artistViewType.equals("List")) {
			return false;
		} else {
			return true;
		}	
	}
	
	public static final boolean isLockscreenAlbumArt(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("lockscreen_albumart", true);
			
	}
	
	public static boolean isBlacklistingEnabled(Context context) {
		// Besides prefs, this needs AppUtils.isExtendedBuild and is otherwise false, whatever is
		// stored.
		if (!ensurePrefs(context) || !AppUtils.isExtendedBuild) {
			return false;
		}
		return prefs.getBoolean("enable_blacklisting", false);
	}
	
	public static boolean isMetadataEnabled(Context context) {	
		if (!ensurePrefs(context)) {
			return  true;
		}
		
		// With metadata enabled and the Wi-Fi-only option set, the answer follows the current
		// Wi-Fi connection, so it can change between calls.
		if (prefs.getBoolean("enable_metadata", true)) {
			if (ensurePrefs(context) && prefs.getBoolean("metadata_onlywifi", false)) {
				return AppUtils.isWifiConnected(context);
			} else {
				return true;
			}			
		} else {
			return false;
		}		
	}
	
	public static boolean isPlaylistSwipeRemove(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("playlist_swipe_remove", true);	
	}
	
	public static boolean isShareShortcut(Context context) {
		if (!ensurePrefs(context)) {
			return  true;
		}
		return prefs.getBoolean("share_shortcut", true);	
	}
	
	public static boolean isDeleteShortcut(Context context) {
		if (!ensurePrefs(context)) {
			return  true;
		}
		return prefs.getBoolean("delete_shortcut", true); 
	}
	
	public static boolean isShowAlbumTitle(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("show_album_title", true);		
	}
	
	public static String popCrashMessage(Context context) {
		if (!ensurePrefs(context)) {
			return null;
		}
		// Reads and clears the message in one pass, so each stored message is returned once.
		// putString with null removes the key.
		String result = prefs.getString("crash_message", null);
		if (result != null) {
			prefs.edit().putString("crash_message", null).commit();
		}
		return result;
	}
	
	public static boolean isListenStorage(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("listen_storage", true);
	}
	public static boolean isScrobbleSls(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("scrobble_sls", false);
	}

	public static int getTrackTimeType(Context context) {
		if (!ensurePrefs(context)) {
			return 2;
		}
		// Stored as a string, so a non-numeric value makes parseInt throw.
		return Integer.parseInt(prefs.getString("track_time_type", "2"));
	}
	
	public static boolean isAutoHideNotification(Context context) {	
		// From Lollipop on this is always false; below Lollipop the unset default is true.
		if (AppUtils.hasLollipop) {
			return false;
		}
		if (!ensurePrefs(context)) {
			return !AppUtils.hasLollipop;
		}
		return prefs.getBoolean("auto_hide_notification", !AppUtils.hasLollipop);
	}
	
	public static boolean isNowPlayingGestures(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("nowplaying_gestures", true);
	}

	public static boolean isBroadcastNowPlaying(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("broadcast_nowplaying", true);			
	}
	
	public static boolean isTrackMusic(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("track_music", true);			
	}

	public static boolean isTransparentWindows(Context context) {
		if (!ensurePrefs(context)) {
			return AppUtils.hasJellyBean;
		}
		// When unset, and also when prefs are unavailable, this follows the Jelly Bean flag.
		return prefs.getBoolean("transparent_windows", AppUtils.hasJellyBean);	
	}
	
	public static boolean isShortcutEdit(Context context) {
		if (!ensurePrefs(context)) {
			return  true;
		}
		return prefs.getBoolean("shortcut_edit", true); 	
	}
	
	public static boolean isShortcutRingtone(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("shortcut_ringtone", false);
	}
	
	public static void toggleReduceQueueWidth(Context context) {
		if (ensurePrefs(context)) {
			// Below Ice Cream Sandwich, isReduceQueueWidth always reads false, so the toggle
			// writes true each time.
			prefs.edit().putBoolean("reduce_queue_width", !isReduceQueueWidth(context)).commit();
		}	
	}
	
	public static boolean isReduceQueueWidth(Context context) {
		if (!ensurePrefs(context) || !AppUtils.hasIceCreamSandwich) {
			return false;
		}
		return prefs.getBoolean("reduce_queue_width", false);
	}
	
	public static boolean isSearchButtonInActionBar(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}

		// This method and isSearchButtonInSlidingMenu share one key. A value other than the two
		// known names makes both return false.
		return prefs.getString("search_button_position", "Action Bar").equals("Action Bar");
	}
	
	public static boolean isSearchButtonInSlidingMenu(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}

		return prefs.getString("search_button_position", "Action Bar").equals("Sliding Menu");
	}

	public static boolean isShowBookmarkPage(Context context) {
		if (!ensurePrefs(context)) {
			return true;
		}
		return prefs.getBoolean("show_bookmark_page", false);
	}
	
	public static final boolean isQuickActionsCloseOnSelect(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("quickactions_close_on_select", false);
	}

	public static final boolean isLockscreenArtistImage(Context context) {
		if (!ensurePrefs(context)) {
			return false;
		}
		return prefs.getBoolean("lockscreen_artistimage", false);
	}
	
	/**
	 * An existing prefs is used regardless of the context. Otherwise prefs is loaded from a
	 * non-null context, and the method returns false when both are null.
	 */
	public static boolean ensurePrefs(Context context) {
		if (context == null && prefs == null) {
			return false;
		}
		if (prefs != null) {
			return true;
		}
		
		if (context != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return true;
		}
		return false;
	}
}
