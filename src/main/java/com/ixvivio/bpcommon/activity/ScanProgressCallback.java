/*
 * Scan progress callback that updates the progress dialog message on each file found. When the
 * scan ends it shows a total toast and closes the dialog. It also clears soft caches and releases
 * the activity's scanner.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.ScanCallback;

final class ScanProgressCallback implements ScanCallback{
	final ScanClickListener owner;
	final ProgressDialog dialog;
	final String baseMessage;
	/**
	 * The running count shown in the dialog, separate from the final total the scan passes in.
	 */
	int foundCount;
	
	ScanProgressCallback(ScanClickListener scanOwner, ProgressDialog progressBuilder, String message){
		this.owner = scanOwner;
		this.dialog = progressBuilder;
		this.baseMessage = message;
		foundCount = 0;
	}

	@Override
	public final void onFileFound() {
		// The pre-increment makes the first file read "Found 1 possible audio files." under the
		// base message.
		dialog.setMessage(baseMessage + "\nFound " + ++foundCount + " possible audio files.");
	}

	@Override
	public final void onScanFinished(int totalFound) {
		try {
			Toast.makeText(owner.activity, "Scan finished, found " + totalFound + " possible audio files.",
					Toast.LENGTH_LONG).show();
			if (dialog.isShowing())
				dialog.dismiss();

			// The OK result tells the caller something may have changed only when at least one
			// file was found; otherwise the result stays as it was.
			if (totalFound > 0)
				owner.activity.setResult(Activity.RESULT_OK);
			MediaUtils.clearSoftCaches();
			
			if (owner.activity.musicScanner != null)
				owner.activity.musicScanner.release();

		} catch (Throwable t) {
			// Ignored.
		}
	}
}
