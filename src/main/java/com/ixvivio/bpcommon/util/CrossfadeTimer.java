/*
 * Runs a cross-fade between the owner's two players on a CountDownTimer. On each tick, under
 * PlaybackController.playbackLock, the primary player's volume rises from zero by a fixed step per
 * channel, capped at the owner's volumeLeft and volumeRight. The secondary player's volume falls
 * from the owner's saved volume by a fixed decay. When the timer finishes, the primary is set to
 * the target, the secondary is stopped, and the owner prepares the next track.
 */
package com.ixvivio.bpcommon.util;

import android.os.CountDownTimer;

final class CrossfadeTimer extends CountDownTimer {
    final PlaybackController owner;
    final float leftStep;
    final float rightStep;
    final float leftDecay;
    final float rightDecay;
    private float leftVolume = 0f;
    private float rightVolume = 0f;
    private boolean firstTick = true;


    CrossfadeTimer(PlaybackController playbackController, long millisInFuture, float leftStep, float rightStep,
                    float leftDecay, float rightDecay) {
        // The timer ticks about every 50 ms, so a 2000 ms fade gets roughly 40 volume changes.
        super(millisInFuture, 50L);
        this.owner = playbackController;

        this.leftStep = leftStep;
        this.rightStep = rightStep;
        this.leftDecay = leftDecay;
        this.rightDecay = rightDecay;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        synchronized (PlaybackController.playbackLock) {
            if (owner.primaryPlayer == null || owner.secondaryPlayer == null) {
                return;
            }
            if (firstTick) {
                firstTick = false;
                // the first tick raises the fade-in volume by two steps
                leftVolume += leftStep;
                rightVolume += rightStep;
                leftVolume += leftStep;
                rightVolume += rightStep;
            } else {
                owner.savedVolumeLeft -= leftDecay;
                owner.savedVolumeRight -= rightDecay;

                leftVolume += leftStep;
                rightVolume += rightStep;
            }
            // If either channel passes its target, both channels get the target: with step 0.1 and
            // target 0.25, the ticks give 0.2 and then 0.3, so 0.25 is applied.
            if (leftVolume > owner.volumeLeft
                    || rightVolume > owner.volumeRight) {
                owner.primaryPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
            } else {
                owner.primaryPlayer.setVolume(leftVolume, rightVolume);
            }
            owner.secondaryPlayer.setVolume(owner.savedVolumeLeft, owner.savedVolumeRight);
        }
    }

    @Override
    public final void onFinish() {
        synchronized (PlaybackController.playbackLock) {
            if (owner.primaryPlayer == null || owner.secondaryPlayer == null) {
                // The next track is prepared even when a player is gone.
                owner.prepareNextAsync();
                return;
            }
            owner.primaryPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
            owner.secondaryPlayer.stop();
            owner.secondaryPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
            owner.prepareNextAsync();
        }
    }
}
