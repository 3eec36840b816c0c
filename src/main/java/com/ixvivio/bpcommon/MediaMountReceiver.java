/*
 * Handles storage eject and mount broadcasts. Ejecting stops and releases the player. Mounting
 * clears soft caches, fires listener event 14 and, if the controller is idle, starts the owning
 * service with a remote_action extra of 1.
 */
package com.ixvivio.bpcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

final class MediaMountReceiver extends BroadcastReceiver{
	final PlaybackService owner;
	MediaMountReceiver(PlaybackService service){
		this.owner = service;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if(action.equals(Intent.ACTION_MEDIA_EJECT)){
			PlaybackController.getInstance().stopAndRelease();
		} else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
			MediaUtils.clearSoftCaches();
			PlaybackController.getInstance().listeners.fire(14);
			if(PlaybackController.getInstance().isIdle()){
				// owner.getClass() targets the concrete service subclass rather than a fixed
				// class.
				Intent serviceintent = new Intent(context,owner.getClass());
				serviceintent.putExtra("remote_action", 1);
				context.startService(serviceintent);
			}
		}
	}
}
