/*
 * Runs the action chosen in a track list menu on the given tracks, picked by the clicked index:
 * play, play next, or add to queue. Indices 3 and 4 hand off to the add-to-playlist and delete
 * dialogs. The optional callback is notified after a successful play or queue action and is passed
 * on to both dialogs.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 * Handles actions for the Pop-up dialog for a list of tracks.
 *         <p/>
 *         Indices: 0: Play 1: Play next 2: Add to queue 3: Add to Playlist 4:
 *         Delete
 */
final class TrackMenuClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final List tracks;
    final UpdateListener callback;

    TrackMenuClickListener(Activity pActivity, List pTracks, UpdateListener callback) {
        activity = pActivity;
        tracks = pTracks;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Indices outside 0 to 4 do nothing, and this listener never dismisses the dialog itself.
        if (which == 0) {
            // Playing shows no message on either success or failure.
            if (MediaUtils.playTrackList(activity, tracks)) {
                if (callback != null) {
                    callback.onReady();
                }
            }

        } else if (which == 1) {
            if (MediaUtils.enqueueTracksFirst(activity, tracks)) {
                // The count comes from the list size, so 12 tracks show '12 tracks queued.'.
                // Failures show Error_unknown, also in the INFO style.
                Crouton.showText(activity, tracks.size() + " tracks queued.", Style.INFO);
                if (callback != null) {
                    callback.onReady();
                }
            } else {
                Crouton.showText(activity, R.string.Error_unknown, Style.INFO);
            }

        } else if (which == 2) {
            if (MediaUtils.appendTracksToQueue(activity, tracks)) {
                Crouton.showText(activity, tracks.size() + " tracks queued.", Style.INFO);
                if (callback != null) {
                    callback.onReady();
                }
            } else {
                Crouton.showText(activity, R.string.Error_unknown, Style.INFO);
            }

        } else if (which == 3) {
            MediaDialogs.showAddToPlaylistDialog(tracks, activity, callback);

        } else if (which == 4) {
            MediaDialogs.showDeleteTracksDialog(tracks, activity, callback);


        }
    }
}
