/*
 * Static getters and setters for playback settings kept in the default SharedPreferences. Every
 * accessor first calls initPrefs, which stores the SharedPreferences in the static prefs field
 * from the first non-null Context; after that, calls work with any Context, even null. Getters
 * fall back to fixed defaults when prefs cannot be obtained. Setters commit synchronously and
 * return commit()'s result, or false without prefs.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class that contains saved playback settings
 * E.g: shuffle mode, audio effects, gapless playback and crossfading.
 * 
 */
public final class PlayerSettings {

	/** SharedPreferences, lazily retrieved. Null until initialized.
	 * Call <code>initPrefs(Context context)</code> to initialize this field
	 */
	public static SharedPreferences prefs;
		
	/**
	 * Returns true when prefs is already set, ignoring the context. Otherwise it loads prefs from
	 * a non-null context, and it returns false when both are null.
	 */
	public static boolean initPrefs(Context context) {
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
	
	/**
	 * Get the current shuffle mode 
	 */
	public static int getShuffleMode(Context context) {
		if (!initPrefs(context)) {
			return 0;
		}
		
		// The mode is stored as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException here.
		return Integer.parseInt(prefs.getString("shuffle_mode", "0"));		
	}
	
	/**
	 * Set the current shuffle mode 
	 */
	public static void setShuffleMode(Context context, int mode) {
		if (!initPrefs(context)) {
			return;
		}
		// Written as a string so that getShuffleMode can parse it back.
		prefs.edit().putString("shuffle_mode", String.valueOf(mode)).commit();
	}

	public static boolean setBassBoostStrength(Context context, short strength) {
		if (!initPrefs(context)) {
			return false;
		}
		// The short is widened to int for storage and narrowed back in getBassBoostStrength.
		return prefs.edit().putInt("bassboost_strength", (int)strength).commit();
	}
	
	public static int getPreviousTrackMode(Context context) {
		if (!initPrefs(context)) {
			return 2;
		}
		
		try {
			// Unlike getShuffleMode, this falls back to 2 on any parse failure or on a stored
			// value of another type.
			return Integer.parseInt(prefs.getString("previous_track_mode", "2"));
		} catch (Throwable e) {
			return 2;
		}
	}

	public static short getBassBoostStrength(Context context) {
		if (!initPrefs(context)) {
			return 0;
		}
		return (short) prefs.getInt("bassboost_strength", 0);
	}

	public static boolean isBassBoostEnabled(Context context) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.getBoolean("enable_bassboost", false);
	}
	
	public static boolean setVirtualizerEnabled(Context context, boolean val) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("enable_virtualizer", val).commit();
	}
	
	public static boolean isVirtualizerEnabled(Context context) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.getBoolean("enable_virtualizer", false);
	}
	
	public static boolean setVirtualizerStrength(Context context, short strength) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putInt("virtualizer_strength", (int)strength).commit();
	}

	public static short getVirtualizerStrength(Context context) {
		if (!initPrefs(context)) {
			return 0;
		}
		return (short) prefs.getInt("virtualizer_strength", 0);

	}
	
	public static boolean setLoudnessGain(Context context, float value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putFloat("loudness_gain2", (int)value).commit();	
	}

	public static int getLoudnessGain(Context context) {
		if (!initPrefs(context)) {
			return 0;
		}
		// The stored float is truncated toward zero, so 2.7 reads as 2.
		return (int) prefs.getFloat("loudness_gain2", 0);
	}

	public static boolean isLoudnessEnabled(Context context) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.getBoolean("enable_loudness", false);
	}

	public static boolean setLoudnessEnabled(Context context, boolean value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("enable_loudness", value).commit();
	}
	
	public static void resetLoudness(Context context) {
		// Disables loudness and zeroes its gain, each in its own commit whose result is discarded.
		setLoudnessEnabled(context, false);
		setLoudnessGain(context, 0);
	}
	
	public static boolean setBassBoostEnabled(Context context, boolean value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("enable_bassboost", value).commit();
	}
	
	/**
	 * Disables bass boost and zeroes its strength, each in its own commit.
	 */
	public static void resetBassBoost(Context context) {
		setBassBoostEnabled(context, false);
		setBassBoostStrength(context, (short) 0);
	}

	public static float getSoundBalanceRight(Context context) {
		if (!initPrefs(context)) {
			return 1f;
		}
		// The key must match the stored spelling exactly, "soundbalace" included. A missing value
		// reads as 1f for both channels.
		return prefs.getFloat("soundbalace_right", 1f);
	}

	public static float getSoundBalanceLeft(Context context) {
		if (!initPrefs(context)) {
			return 1f;
		}
		return prefs.getFloat("soundbalace_left", 1f);
	}
	
	public static boolean isGaplessPlayback(Context context) {
		if (!initPrefs(context)) {
			// Without prefs this returns true, while an unset stored value defaults to whether the
			// device has Jelly Bean.
			return true;
		}
		return prefs.getBoolean("gapless_playback", AppUtils.hasJellyBean);
	}
	
	public static boolean setGaplessPlayback(Context context, boolean value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("gapless_playback", value).commit();
	}
	
	public static boolean setGaplessCrossfadeRow(Context context, boolean value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("gapless_crossfade_row", value).commit();
	}
	
	public static boolean isGaplessCrossfadeRow(Context context) {
		if (!initPrefs(context)) {
			return false;
		}
		// When unset, this defaults to true below KitKat and to false from KitKat on.
		return prefs.getBoolean("gapless_crossfade_row", !AppUtils.hasKitKat);
	}

	public static boolean isCrossfadingEnabled(Context context) {
		if (!initPrefs(context)) {
			return false;
		}
		// Crossfading defaults to off; setCrossfadingEnabled writes the same key.
		return prefs.getBoolean("enable_crossfading", false);	
	}
	
	public static boolean setCrossfadingEnabled(Context context, boolean value) {
		if (!initPrefs(context)) {
			return false;
		}
		return prefs.edit().putBoolean("enable_crossfading", value).commit();	
	}

}
