/*
 * Dialog button handler that cancels its CleanTask without interrupting the running background
 * thread.
 */
package com.ixvivio.bpcommon.storage;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final CleanTask task;

	CancelClickListener(CleanTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		task.cancel(false);
	}
}
