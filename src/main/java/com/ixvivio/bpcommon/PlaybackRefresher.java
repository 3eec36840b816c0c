/*
 * Redraws or removes the notification depending on playback and API level. It then reschedules the
 * timeout alarm, sends state broadcasts and trims memory caches.
 */
package com.ixvivio.bpcommon;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

// Updates the UI for the notification
public final class PlaybackRefresher implements Runnable 
{
	final PlaybackService owner;
	public PlaybackRefresher(final PlaybackService service){
		this.owner = service;
	}
	
	@Override
	public final synchronized void run() {
		
		// When removeMinimized is set, a paused player loses its notification instead of having it
		// redrawn.
		if(owner.removeMinimized && !PlaybackController.getInstance().playing){
			owner.removeNotification();
		} else {
			// Below Jelly Bean, only Ice Cream Sandwich gets the compact notification. On Lollipop
			// and later, the rich one is redrawn only while playing or if it is already shown.
			if(!AppUtils.hasJellyBean){				
				if(AppUtils.hasIceCreamSandwich)
					owner.showCompactNotification(MediaUtils.getCurrentTrack(owner));
				
			} else if(!AppUtils.hasLollipop || PlaybackController.getInstance().playing || owner.notificationShown) {
				owner.showRichNotification(MediaUtils.getCurrentTrack(owner));
			}
		}
		owner.scheduleTimeoutAlarm();
		owner.sendStateBroadcasts();
		MediaUtils.trimMemoryCaches(owner.getApplicationContext());
	}
}
