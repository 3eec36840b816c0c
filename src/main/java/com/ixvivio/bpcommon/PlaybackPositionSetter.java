/*
 * Forwards seek requests from the remote control client to the PlaybackController, narrowing the
 * millisecond position from long to int.
 */
package com.ixvivio.bpcommon;

import android.media.RemoteControlClient;

import com.ixvivio.bpcommon.util.PlaybackController;

final class PlaybackPositionSetter implements RemoteControlClient.OnPlaybackPositionUpdateListener 
{
	final PlaybackService owner;
	PlaybackPositionSetter(final PlaybackService service){
		this.owner = service;
	}

	@Override
	public final void onPlaybackPositionUpdate(long timeMs) {
		PlaybackController.getInstance().seekTo((int) timeMs);
	}
}
