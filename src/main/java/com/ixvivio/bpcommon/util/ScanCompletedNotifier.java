/*
 * Posted by MediaScanHelper once for each scanned file with a uri; it calls onFileFound on the
 * owner's callback.
 */
package com.ixvivio.bpcommon.util;

import android.net.Uri;

final class ScanCompletedNotifier implements Runnable {
	final MediaScanHelper owner;
    final Uri uri;

    ScanCompletedNotifier(MediaScanHelper owner, Uri uri) {
		this.owner = owner;
		this.uri = uri;
	}

	@Override
	public final void run() {
		owner.callback.onFileFound();
	}
}
