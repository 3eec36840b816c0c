/*
 * Library listener for the playback service that clears the MediaUtils soft caches whenever the
 * media library reports a change.
 */
package com.ixvivio.bpcommon;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.listeners.LibraryListener;

final class LibraryRefreshCallback implements LibraryListener 
{
	final PlaybackService owner;
	
	LibraryRefreshCallback(final PlaybackService service){
		this.owner = service;
	}
	
	@Override
	public final void onLibraryChanged() {
		MediaUtils.clearSoftCaches();
	}
}
