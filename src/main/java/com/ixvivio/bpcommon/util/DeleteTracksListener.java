/*
 * Deletes a list of tracks through MediaUtils when the confirmation dialog is accepted and shows a
 * success or failure Crouton. On success it reloads the activity and then notifies the optional
 * callback. The dialog is cancelled in every case.
 */
package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.crashlytics.android.Crashlytics;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

/**
 * Handles actions from the 'Delete multiple tracks' dialog.
 */
final class DeleteTracksListener implements DialogInterface.OnClickListener {

    final List tracks;
    final Activity activity;
    /**
     * Text put into the X_Deleted message, used in place of per-track titles.
     */
    final String fileName;
    final UpdateListener callback;

    DeleteTracksListener(List pTracks, Activity pActivity, String pFileName, UpdateListener callback) {
        tracks = pTracks;
        activity = pActivity;
        fileName = pFileName;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        try {
            if (MediaUtils.deleteTracks(tracks, activity)) {
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, String.format(activity.getString(R.string.X_Deleted), fileName), Style.INFO).show();
                NavigationUtils.reloadOrSetResult(activity);

                // The callback runs only after a successful delete and after the reload. An
                // exception thrown from it is caught below and shown as a failure.
                if (callback != null) {
                    callback.onReady();
                }

            } else {
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Crouton.cancelAllCroutons();
            Crouton.makeText(activity, R.string.Failed_to_Delete, Style.ALERT).show();
        }

        dialog.cancel();
    }

}
