/*
 * Deletes a single track, album or artist through MediaUtils when the delete dialog is confirmed,
 * then reports the outcome in a Crouton. On success the activity is reloaded or given a result
 * through NavigationUtils. On failure or any exception an alert is shown instead. The dialog is
 * cancelled after every outcome.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/** Click listener for dialog after pressing the menu option 'delete'. */
final class DeleteItemListener implements DialogInterface.OnClickListener {

    /**
     * The item to delete. Only the runtime types Track, Album and Artist lead to a deletion; any
     * other type just cancels the dialog.
     */
    final MediaItem item;
    final Activity activity;

    DeleteItemListener(MediaItem pItem, Activity pActivity) {
        item = pItem;
        activity = pActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        try {
            if (item instanceof Track) {
                Track t = (Track) item;
                if (MediaUtils.deleteTrack(t, activity)) {
                    // Existing Croutons are cancelled before each new one so only the latest
                    // message is shown. The success text puts the item's title into the X_Deleted
                    // format string.
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, String.format(activity.getString(R.string.X_Deleted), t.title), Style.INFO).show();
                    NavigationUtils.reloadOrSetResult(activity);

                } else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
                }
            } else if (item instanceof Album) {
                Album album = (Album) item;
                if (MediaUtils.deleteAlbum(album, activity)) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, String.format(activity.getString(R.string.X_Deleted), album.title), Style.INFO).show();
                    NavigationUtils.reloadOrSetResult(activity);

                } else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
                }

            } else if (item instanceof Artist) {
                Artist artist = (Artist) item;
                if (MediaUtils.deleteArtist(artist, activity)) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, String.format(activity.getString(R.string.X_Deleted), artist.title), Style.INFO).show();
                    // Only the artist branch resets the id to -1 after a successful delete, and it
                    // does so before the reload.
                    artist.id = -1;
                    NavigationUtils.reloadOrSetResult(activity);

                } else {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
                }
            }
        } catch (Exception ex) {
            // Any exception from deletion or messaging is logged to Crashlytics and shown as a
            // failure, and control still reaches the cancel below.
            Crashlytics.logException(ex);
            Crouton.cancelAllCroutons();
            Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
        }

        dialog.cancel();
    }

}
