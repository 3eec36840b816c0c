package com.ixvivio.bpcommon.activity;

/**
 * Now-playing activity whose backgrounds follow the current song (blurred art or colour UI).
 * NowPlayingFragment hands its host the song through updateBackgroundForSong and reads the
 * tabletLayout flag; both are BaseNowPlayingActivity's.
 */
public abstract class BaseColorActivity extends BaseNowPlayingActivity {
}
