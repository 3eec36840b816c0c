/*
 * Cancel handler for the track update progress dialog; cancelling calls cancel(false), so the task
 * stops at its next isCancelled check.
 */
package com.ixvivio.bpcommon.activity;

import android.content.DialogInterface;

final class TrackUpdateCancelListener implements DialogInterface.OnCancelListener {
	
	final TrackUpdateTask task;
	
	TrackUpdateCancelListener(TrackUpdateTask trackUpdateTask) {
		task = trackUpdateTask;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
	
}
