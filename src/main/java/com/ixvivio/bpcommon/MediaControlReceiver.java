/*
 * Maps playback action broadcasts onto the shared PlaybackController: pause toggles, prev restarts
 * or goes back, and next advances. Stop pauses playback, cancels the timeout alarm and removes the
 * notification.
 */
package com.ixvivio.bpcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.bpcommon.util.PlaybackController;

final class MediaControlReceiver extends BroadcastReceiver
{
	final PlaybackService owner;
	
	MediaControlReceiver(final PlaybackService service) {
		this.owner = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		if(intent == null)return;
		
		PlaybackController controller = PlaybackController.getInstance();
		
		final String action = intent.getAction();

		if("com.music.app.free.player.action_pause".equals(action))
		{
			controller.togglePlayPause();
		}
		else if("com.music.app.free.player.action_prev".equals(action))
		{
			controller.previousOrRestart();
		}
		else if("com.music.app.free.player.action_next".equals(action))
		{
			controller.playNext();
		}
		else if("com.music.app.free.player.action_stop".equals(action))
		{
			// Stores whether music was playing before this stop; PlaybackStateUpdater reads
			// pendingStart to skip one notification redraw, then clears it.
			owner.pendingStart = controller.playing;
			if(controller.playing)
				controller.pause();
			owner.cancelTimeoutAlarm();
			owner.removeNotification();
		}
	}
	
}
