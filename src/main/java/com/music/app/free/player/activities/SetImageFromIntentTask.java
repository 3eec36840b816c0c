/*
 * Decodes the image chosen through a returned intent and saves it as the album's cover.
 * loadImageFromIntent runs off the main thread and records the outcome in success. onPostExecute
 * then dismisses the progress dialog. On success it sets RESULT_OK, shows a toast and finishes the
 * activity; otherwise it shows a failure toast.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.music.app.free.player.R;

import java.io.IOException;
import java.io.InputStream;

final class SetImageFromIntentTask extends AsyncTask<Void, Void, Void> {
	private boolean success = false;

	final Intent intent;
	final AlbumArtPickerActivity activity;
	final ProgressDialog dialog;

	SetImageFromIntentTask(AlbumArtPickerActivity activity, Intent intent,
			ProgressDialog dialog) {
		this.activity = activity;
		this.intent = intent;
		this.dialog = dialog;
	}

	@Override
	protected final Void doInBackground(final Void[] params) {
		return loadImageFromIntent();
	}

	@Override
	protected final void onPostExecute(final Void result) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

		} catch (Exception ex) {
		}
		if (success) {
			activity.setResult(Activity.RESULT_OK);
			Toast.makeText(activity, R.string.Album_Cover_Auto_Success,
					Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.image_set_image_failed,
					Toast.LENGTH_LONG).show();
		}
	}

	private Void loadImageFromIntent() {
		try {
			Bitmap bitmap;
			// A null intent or a null data URI leaves success false, and that is reported as
			// failure.
			if (intent != null && intent.getData() != null) {
				InputStream is = activity
						.getContentResolver().openInputStream(intent.getData());
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					// The stream is closed even when decoding throws.
					is.close();
				}
				// decodeStream returns null for content it cannot decode, which also ends as
				// failure.
				if (bitmap != null) {
					success = AlbumArt.saveAlbumArt(bitmap, activity.album,
							activity);
				}
			}
		} catch (IOException | SQLException e) {
			// IO and database errors count as plain failures; any other exception, and
			// out-of-memory errors from large bitmaps, are also logged to Crashlytics.
			success = false;
		} catch (Exception e) {
			Crashlytics.logException(e);
			success = false;
		} catch (OutOfMemoryError e) {
			Crashlytics.logException(e);
			success = false;
		}
		return null;
	}
}
