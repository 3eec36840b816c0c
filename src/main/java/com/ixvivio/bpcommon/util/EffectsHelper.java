/*
 * Keeps equalizer state in the default SharedPreferences, moves it to and from an Equalizer, and
 * opens or closes the system audio effect panel for the player's audio session. Settings are saved
 * and applied in one of two formats chosen by the 'equalizer_fix_leave' preference: five separate
 * band level ints, or the string form of Equalizer.Settings. Save and apply each check that
 * preference on their own. If it changes between the two calls, apply reads the other format and
 * gets zero band levels or no stored settings. Audio session ids come from the PlaybackController
 * singleton.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/** Class for handling Audio Effects, such as the Equalizer. */
public final class EffectsHelper {


    /** Returns whether the equalizer is enabled in the preferences. */
    public static boolean isEqualizerEnabled(Context context) {
        // A null context or an unset key both read as disabled.
        if (context != null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            return p.getBoolean("enable_equalizer", false);
        }
        return false;
    }

    /** Stores whether the Equalizer is enabled. */
    public static boolean setEqualizerEnabled(Context context,
                                              boolean isEnabled) {
        if (context != null) {
            // Returns the commit result, so false means the value wasn't written; a null context
            // also gives false.
            return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_equalizer", isEnabled).commit();
        }
        return false;
    }

    /** Stores the equalizer settings. */
    public static boolean saveEqualizerSettings(Equalizer pEqualizer, Context context) {
        if (pEqualizer == null || context == null) {
            return false;
        }
        // This is the same flag that applyEqualizerSettings checks, so saved data matches what
        // apply will read as long as the flag doesn't change in between.
        if (isFixLeaveEnabled(context)) {
            return saveBandLevels(pEqualizer, context);
        } else {
            boolean hasSaved = false;
            try {
                // The whole Settings object is stored in its toString form, which
                // loadSavedSettings parses back with the Equalizer.Settings string constructor.
                hasSaved = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString("equalizer_config",
                                pEqualizer.getProperties().toString())
                        .commit();
            } catch (Throwable ex) {
                AppUtils.logException(ex);
                hasSaved = false;
            }

            return hasSaved;
        }
    }

    /** Gets the settings of the Equalizer. */
    private static Equalizer.Settings loadSavedSettings(Context context) {
        if (context != null) {
            try {
                // Returns null when nothing was saved, when the context is null, or when the
                // stored string can't be parsed; a parse error is also logged.
                String s = PreferenceManager.getDefaultSharedPreferences(context).getString("equalizer_config", null);
                if (s != null) {
                    return new Equalizer.Settings(s);
                }

            } catch (Throwable ex) {
                AppUtils.logException(ex);
            }
        }

        return null;
    }

    /** Stores the individual band levels of the equalizer. */
    private static boolean saveBandLevels(Equalizer pEq, Context context) {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

            // Reads exactly bands 0 to 4 into the keys Equalizer_Band1 to Equalizer_Band5. Any
            // Throwable while reading or writing returns false, and true is returned otherwise.
            short[] band_settings = new short[5];
            band_settings[0] = pEq.getBandLevel((short) 0);
            band_settings[1] = pEq.getBandLevel((short) 1);
            band_settings[2] = pEq.getBandLevel((short) 2);
            band_settings[3] = pEq.getBandLevel((short) 3);
            band_settings[4] = pEq.getBandLevel((short) 4);

            p.edit().putInt("Equalizer_Band1", band_settings[0]).
                    putInt("Equalizer_Band2", band_settings[1]).
                    putInt("Equalizer_Band3", band_settings[2]).
                    putInt("Equalizer_Band4", band_settings[3]).
                    putInt("Equalizer_Band5", band_settings[4]).commit();

        } catch (Throwable ex) {
            AppUtils.logException(ex);
            return false;
        }
        return true;
    }

    /** Sets the Equalizer's saved band levels. */
    private static boolean restoreBandLevels(Equalizer equalizer,
                                             Context context) {
        if (context == null || equalizer == null) {
            return false;
        }

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        short[] band_settings = new short[5];
        // Missing keys default to 0. The stored ints are narrowed back to short, since they were
        // saved from short band levels.
        band_settings[0] = (short) p.getInt("Equalizer_Band1", 0);
        band_settings[1] = (short) p.getInt("Equalizer_Band2", 0);
        band_settings[2] = (short) p.getInt("Equalizer_Band3", 0);
        band_settings[3] = (short) p.getInt("Equalizer_Band4", 0);
        band_settings[4] = (short) p.getInt("Equalizer_Band5", 0);
        try {
            // The equalizer is enabled before the levels are set. A Throwable from either step is
            // logged and gives false.
            equalizer.setEnabled(true);
            equalizer.setBandLevel((short) 0, band_settings[0]);
            equalizer.setBandLevel((short) 1, band_settings[1]);
            equalizer.setBandLevel((short) 2, band_settings[2]);
            equalizer.setBandLevel((short) 3, band_settings[3]);
            equalizer.setBandLevel((short) 4, band_settings[4]);

        } catch (Throwable ex) {
            AppUtils.logException(ex);
            return false;
        }
        return true;

    }

    /** Returns whether band levels are stored individually instead of as equalizer properties. */
    private static boolean isFixLeaveEnabled(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("equalizer_fix_leave", false);
        }
        return false;
    }

    /** Applies Equalizer settings, without the chance crashing. */
    public static boolean applyEqualizerSettings(Equalizer equalizer, Context context) {
        if (context == null || equalizer == null) {
            return false;
        }
        if (isFixLeaveEnabled(context)) {
            return restoreBandLevels(equalizer, context);
        } else {
            try {

                // In the properties format true is returned even when no settings were saved, so
                // callers can't tell an applied config from none.
                Equalizer.Settings s = loadSavedSettings(context);
                if (s != null) {
                    equalizer.setProperties(s);
                }

            } catch (Throwable ex) {
                // Failing to apply the settings still counts as success.
            }
        }

        return true;
    }

    /** Broadcasts a 'close' intent to the stock equalizer panel. */
    public static void closeEqualizerSession(Context context) {
        Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        // Identifies the session by the player's current audio session id and the app by its
        // package name.
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackController.getInstance().getAudioSessionId());
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(i);
    }

    /** Indicates whether or not the stock equalizer is currently selected. */
    public static boolean isStockEqualizer(Context context) {
        if (context == null) {
            return false;
        } else {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            // An unset preference falls back to a value other than 'Stock Equalizer', so it reads
            // as false.
            String eq = p.getString("equalizer_type", "BlackPlayer Equalizer");
            return eq.equals("Stock Equalizer");
        }
    }

    /** Opens the System Equalizer. */
    public static void openEqualizerPanel(FragmentActivity activity) {
        try {
            // The panel is opened for music content on the player's audio session with request
            // code 0. A successful start returns before the fallback below.
            Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            i.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackController.getInstance().getAudioSessionId());
            activity.startActivityForResult(i, 0);
            return;
        } catch (Exception ex) {
        }

        try {
            // Any exception while starting the panel leads here. The alert is shown only on the
            // main thread, and errors while showing it are ignored.
            if (AppUtils.isOnMainThread()) {
                Crouton.cancelAllCroutons();
                Crouton.showText(activity, "No Stock Equalizer found", Style.ALERT);
            }
        } catch (Exception ex) {
        }
    }

}
