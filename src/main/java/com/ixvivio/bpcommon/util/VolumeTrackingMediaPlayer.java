/*
 * MediaPlayer that records the last volume set on each channel in public fields, both starting at
 * 1f, so that callers can read the volume back.
 */
package com.ixvivio.bpcommon.util;

import android.media.MediaPlayer;

/** A MediaPlayer that is aware of its current volume. */
final class VolumeTrackingMediaPlayer extends MediaPlayer {

    public float leftVolume = 1f;

    public float rightVolume = 1f;

    VolumeTrackingMediaPlayer() {}

    /**
     * The byte argument is ignored; this constructor only delegates to the no-argument one.
     */
    VolumeTrackingMediaPlayer(byte ignored) {
        this();
    }

    @Override
    public  final void setVolume(float leftVolume, float rightVolume) {
        // The fields are updated before the platform call.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        super.setVolume(leftVolume, rightVolume);
    }
}
