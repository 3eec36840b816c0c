package com.ixvivio.bpcommon.util.listeners;

/** Callback for changes of the media library. */
public interface LibraryListener {

	void onLibraryChanged();
}
