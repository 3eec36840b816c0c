/*
 * Fades between the owner's two players on a slower CountDownTimer. On each tick, under
 * PlaybackController.playbackLock, the primary player climbs from zero by a fixed step per
 * channel, capped at the owner's volumeLeft and volumeRight. The secondary player drops from the
 * owner's saved volume by a fixed decay. At the end the primary gets the target, the secondary
 * stops, and the next track is prepared.
 */
package com.ixvivio.bpcommon.util;

import android.os.CountDownTimer;

final class SlowVolumeFadeTimer extends CountDownTimer {
    final PlaybackController owner;
    final float leftStep;
    final float rightStep;
    final float leftDecay;
    final float rightDecay;
    private float leftVolume = 0f;
    private float rightVolume = 0f;
    private boolean firstTick = true;


    /**
     * With a tick every 200 ms, a 2000 ms fade gets roughly 10 volume changes.
     */
    SlowVolumeFadeTimer(PlaybackController playbackController, long millisInFuture, float leftStep, float rightStep,
                    float leftDecay, float rightDecay) {
        // use 200ms interval
        super(millisInFuture, 200L);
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
                // The fade-out starts only on the second tick; for example, a saved volume of 1.0
                // with decay 0.05 becomes 0.95 there.
                owner.savedVolumeLeft -= leftDecay;
                owner.savedVolumeRight -= rightDecay;

                leftVolume += leftStep;
                rightVolume += rightStep;
            }
            // If either channel overshoots, both channels take the target: step 0.1 with target
            // 0.25 gives 0.2 and then 0.3, so 0.25 is applied.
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
                owner.prepareNextAsync();
                return;
            }
            owner.primaryPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
            owner.secondaryPlayer.stop();
            // Restores the stopped secondary player's volume to the target so that it does not
            // keep the faded level.
            owner.secondaryPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
            owner.prepareNextAsync();
        }
    }
}
