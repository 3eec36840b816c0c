/*
 * Notifies AppUtils of every broadcast it receives. When the media scanner reports it has
 * finished, it also signals scan completion and clears the MediaUtils soft caches.
 */
package com.ixvivio.bpcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;

final class MediaScanReceiver extends BroadcastReceiver
{
	final PlaybackService owner;
	
	MediaScanReceiver(final PlaybackService service){
		this.owner = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		AppUtils.onMediaEvent();
		// action is null-checked here because a broadcast may arrive without one.
		if(action != null && action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) 
		{
			AppUtils.onMediaEvent();
			AppUtils.onMediaScanFinished();
			MediaUtils.clearSoftCaches();
		}
	}
	
}
