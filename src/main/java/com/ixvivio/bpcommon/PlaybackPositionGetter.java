/*
 * Supplies the remote control client with the current playback position, read directly from the
 * shared PlaybackController on each request.
 */
package com.ixvivio.bpcommon;

import android.media.RemoteControlClient;

import com.ixvivio.bpcommon.util.PlaybackController;

final class PlaybackPositionGetter implements RemoteControlClient.OnGetPlaybackPositionListener
{
	final PlaybackService owner;
	PlaybackPositionGetter(final PlaybackService service){
		this.owner = service;
	}
	
	@Override
	public final long onGetPlaybackPosition() {
		return PlaybackController.getInstance().getPosition();
	}
}
