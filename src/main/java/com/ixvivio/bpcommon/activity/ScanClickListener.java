/*
 * Starts a media scan when the scan preference is clicked. Any previous scanner is released and
 * replaced by a new one stored on the settings activity, so the cancel button and progress
 * callback reach the same instance. The listener then stops any earlier task, creates a new
 * ScanTask, attaches a progress callback tied to a ProgressDialog, queues the task on the shared
 * executor and shows the dialog. If external storage is unavailable, it shows an alert instead and
 * returns false.
 */
package com.ixvivio.bpcommon.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.preference.Preference;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaScanHelper;
import com.ixvivio.bpcommon.util.ScanTask;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class ScanClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity2 activity;
	
	ScanClickListener(SettingsActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		boolean result = true;
		// This frees the old helper before the field is overwritten.
		if (activity.musicScanner != null)
			activity.musicScanner.release();

		activity.musicScanner = new MediaScanHelper(
				activity.getApplicationContext());

		MediaScanHelper scanner = activity.musicScanner;
		if (MediaScanHelper.isExternalStorageAvailable()) {
			final String base = activity
					.getString(R.string.scanning_storage);
			final ProgressDialog builder = new ProgressDialog(
					activity);
			builder.setMessage(base);

			builder.setButton(activity.getString(
					android.R.string.cancel), new ScanCancelListener(this));

			ScanProgressCallback callback = new ScanProgressCallback(this,builder,base);
			// Stop a previous scan before starting a new one.
			if (scanner.scanTask != null) {
				scanner.scanTask.running = false;
			}
			scanner.scanTask = new ScanTask(scanner, (byte) 0);
			try {
				// Failure to send this change notification is only logged; the scan still starts.
				scanner.context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
			} catch (Throwable t) {
				AppUtils.logException(t);
			}
			// The count is reset and the callback attached before execution, so progress starts
			// from zero and reaches this dialog.
			scanner.fileCount = 0;
			scanner.callback = callback;
			AppUtils.executor.execute(scanner.scanTask);

			// Indeterminate because the total number of files is unknown until the scan ends.
			builder.setIndeterminate(true);
			builder.show();

		} else {
			// The freshly created helper is released at once because no scan will use it.
			activity.musicScanner.release();
			Style s = Style.ALERT;
			Crouton.showText(activity, "Failed to start Music Scanner", s);
			result = false;
		}
		return result;
	}
}
