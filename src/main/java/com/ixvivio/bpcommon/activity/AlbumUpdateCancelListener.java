/*
 * Neutral-button handler for the album update progress dialog: it calls cancel(false), so the
 * track loop stops at its next isCancelled check.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class AlbumUpdateCancelListener implements DialogInterface.OnClickListener {

	final AlbumUpdateTask task;
	
	AlbumUpdateCancelListener(AlbumUpdateTask albumUpdateTask) {
		task = albumUpdateTask;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
		task.cancel(false);
	}

}
