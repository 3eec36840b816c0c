/*
 * Reads the playback position from PlaybackController once a second and writes it into the
 * activity's progress bar, except while the bar is pressed. It reposts only while progressHandler
 * is non-null, so onPause ends the loop.
 */
package com.ixvivio.bpcommon.activity;

import com.ixvivio.bpcommon.util.PlaybackController;

final class ProgressUpdater implements Runnable {
    final BaseNowPlayingActivity activity;

    ProgressUpdater(BaseNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.progressBar != null) {
            if (!this.activity.progressBar.isPressed()) {
                int pos = PlaybackController.getInstance().getPosition();
                this.activity.progressBar.setProgress(pos);
            }

            if (this.activity.progressHandler != null)
                this.activity.progressHandler.postDelayed(this.activity.progressUpdater, 1000);
        }
    }
}
