/*
 * AsyncTask that loads the first given track into the owner's primary player in the background and
 * starts its asynchronous preparation. If that fails, onPostExecute stops the owner on the UI
 * thread. The player is reset and fed its data under PlaybackController.playbackLock, so the fade
 * timers, which take the same lock, wait until setup is done.
 */
package com.ixvivio.bpcommon.util;

import android.os.AsyncTask;

import com.ixvivio.bpcommon.media.Identifiable;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

final class PlayerPrepareTask extends AsyncTask {

    /**
     * Written by the background thread and read in onPostExecute; only the catch blocks set it.
     */
    boolean failed;
    PlaybackController owner;

    @Override
    protected final Object doInBackground(Object[] objects) {
        return prepareTrack((Identifiable[])objects);
    }

    @Override
    protected final void onPostExecute(Object o) {
        if (failed) {
            owner.stop();
        }
    }

    private Boolean prepareTrack(Identifiable... tracks) {
        Identifiable track = tracks[0];
        if (track == null)
            return false;
        // The player is created outside the lock. A stopped owner then ends the task without
        // preparing, which reports false but not failure.
        if (owner.primaryPlayer == null) {
            owner.createPrimaryPlayer();
        }
        if (owner.stopped) {
            return false;
        }
        owner.prepareStartTime = System.currentTimeMillis();
        synchronized (PlaybackController.playbackLock) {
            try {
                if (owner.primaryPlayer == null) {
                    return false;
                }
                owner.primaryPlayer.reset();
                // With a pendingSeek other than -1, the player is only reset, no data source is
                // set, and true is returned.
                if (owner.pendingSeek == -1) {
                    FileInputStream stream = new FileInputStream(track.getName());
                    try {
                        FileDescriptor fd = stream.getFD();
                        owner.primaryPlayer.setDataSource(fd);
                    } finally {
                        // The stream is closed once setDataSource returns, which MediaPlayer
                        // allows for a file descriptor.
                        stream.close();
                    }
                    // This call returns at once; readiness is reported through the player's own
                    // listeners.
                    owner.primaryPlayer.prepareAsync();
                }
            } catch (IllegalStateException ise) {
                failed = true;
                return false;
            } catch (IOException ioe) {
                failed = true;
                return false;
            } catch (Throwable t) {
                failed = true;
                return false;
            }
        }
        return true;
    }


}
