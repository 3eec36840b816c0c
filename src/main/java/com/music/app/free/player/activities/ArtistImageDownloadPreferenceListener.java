/*
 * Click handler for the artist image download setting. It closes any earlier progress dialog and
 * task, stops early with a toast when there is no network, and otherwise shows a fresh dialog with
 * a Cancel button. It then starts a new MetadataFetchTask, keeping the task on the settings
 * activity so that the cancel listener can reach it.
 */
package com.music.app.free.player.activities;

import android.app.ProgressDialog;
import android.preference.Preference;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

final class ArtistImageDownloadPreferenceListener implements
		Preference.OnPreferenceClickListener {
	final SettingsActivity activity;

	ArtistImageDownloadPreferenceListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Clearing the old dialog and task first keeps repeated clicks from stacking dialogs or
		// running two downloads at once.
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.cancel();
			this.activity.cancelDownloadTask();
		}

		if (!AppUtils.isNetworkConnected(this.activity)) {
			Toast.makeText(this.activity, R.string.No_internet,
					Toast.LENGTH_SHORT).show();
			// Returning true still consumes the click even though nothing was started.
			return true;
		}

		this.activity.progressDialog = new ProgressDialog(this.activity);
		this.activity.progressDialog.setTitle(R.string.Artist_Image_downloading);
		this.activity.progressDialog.setIcon(R.drawable.ic_action_download);
		this.activity.progressDialog.setMessage("Initializing");
		// The dialog cannot be dismissed by back or an outside tap, so only the neutral button
		// stops the download.
		this.activity.progressDialog.setCancelable(false);
		this.activity.progressDialog.setIndeterminate(true);
		this.activity.progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.activity.progressDialog
				.setButton(
						ProgressDialog.BUTTON_NEUTRAL,
						this.activity.getString(android.R.string.cancel),
						new ArtistImageDownloadCancelListener(this));

		if (this.activity.downloadTask != null)
			this.activity.downloadTask.cancel(false);
		this.activity.progressDialog.show();
		// On newer platforms the task runs on the shared thread pool instead of the default
		// executor.
		if (AppUtils.hasIceCreamSandwich) {
			this.activity.downloadTask = new MetadataFetchTask(this.activity)
					.executeOnExecutor(AppUtils.threadPool,
							new Void[] { null });
		} else {
			this.activity.downloadTask = new MetadataFetchTask(this.activity)
					.execute(new Void[] { null });
		}

		return true;
	}

}
