/*
 * Static helpers that open other screens or start the music service. openSettings, openAlbumArt
 * and both artist openers do nothing when the activity is null, and show an alert crouton instead
 * when the album or artist is missing. openArtistByName resolves a name through ArtistQuery and
 * hands the result to openArtist, which chooses a dialog or an activity by device type. Settings
 * and the album art picker return results under request code 422, and now playing under 421.
 */
package com.ixvivio.blackplayer.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.AlbumArtPickerActivity;
import com.music.app.free.player.activities.ArtistDialog;
import com.music.app.free.player.activities.NewArtistActivity;
import com.music.app.free.player.activities.NowPlayingActivity;
import com.music.app.free.player.activities.SettingsActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class Navigator extends NavigationUtils {
	public static final void openSettings(FragmentActivity fa) {
        if (fa != null) {
            fa.startActivityForResult(new Intent(fa, SettingsActivity.class), 422);
        }
    }

    public static void startPlayback(Context context) {
        Intent intent = new Intent(context, MusicService.class);
        // startService starts the service if needed and delivers this intent with its int
        // "remote_action" extra; both broadcast receivers call this to begin playback.
        intent.putExtra("remote_action", 2);
        context.startService(intent);
    }

    public static final void openAlbumArt(Album album, final FragmentActivity fa) {
        if (fa != null) {
            // An album id of -1 counts as missing, so no picker opens for it.
            if (album == null || album.id == -1) {
                // Cancelling pending croutons makes the alert appear at once rather than queue
                // behind earlier messages.
                Crouton.cancelAllCroutons();
                Crouton.showText(fa, R.string.Album_not_found, Style.ALERT);
            } else {
                Intent intent = new Intent(fa, AlbumArtPickerActivity.class);
                intent.putExtra("Album", album);
                fa.startActivityForResult(intent, 422);
            }
        }
    }

    public static final void openArtistByName(String artistname, FragmentActivity fa) {
        if (fa != null) {
            if (artistname == null) {
                Crouton.cancelAllCroutons();
                Crouton.showText(fa, R.string.Artist_not_found, Style.ALERT);
            } else {
                // A null lookup result reaches openArtist, which shows the Artist_not_found alert.
                Artist a = ArtistQuery.findArtistByName(artistname, fa);
                openArtist(a, fa);
            }

        }
    }

    public static void openArtist(Artist a, FragmentActivity fa) {
        if (fa != null) {
            if (a == null) {
                Crouton.cancelAllCroutons();
                Crouton.showText(fa, R.string.Artist_not_found, Style.ALERT);
            } else {
                try {
                    if (UiPreferences.isTablet(fa)) {
                        android.support.v4.app.FragmentTransaction ft = fa.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);

                        // remove old
                        android.support.v4.app.Fragment prev = fa.getSupportFragmentManager().findFragmentByTag("Artist Dialog");
                        // Removing the previous "Artist Dialog" in this transaction keeps at most
                        // one artist dialog showing.
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        // With the transaction on the back stack, Back dismisses the new dialog
                        // and brings back any removed one.
                        ft.addToBackStack(null);

                        // Create and show the dialog.
                        ArtistDialog ad = new ArtistDialog();
                        Bundle b = new Bundle();
                        // Passing the artist in the arguments Bundle lets the fragment get it back
                        // after recreation.
                        b.putSerializable("Artist", a);
                        ad.setArguments(b);
                        ad.show(ft, "Artist Dialog");
                    } else {

                        // Failures starting the activity are only logged to Crashlytics; the outer
                        // catch covers the tablet branch and anything else.
                        try {
                            Intent intent = new Intent(fa, NewArtistActivity.class);
                            intent.putExtra("Artist", a);
                            fa.startActivity(intent);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                } catch (Throwable e) {
                    AppUtils.handleException(e);
                }
            }
        }
    }

    /** Opens the search screen: the now-playing quick action "Search" (EffectsClickListener). */
    public static void openEffects(FragmentActivity fa) {
        openSearch(fa);
    }

    public static void openNowPlaying(Activity activity) {
        activity.startActivityForResult(new Intent(activity, NowPlayingActivity.class),
                421);
    }
}
