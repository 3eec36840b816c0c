package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Connects to the media scanner on construction; release cancels any scan and disconnects.
 */
public final class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
	public Context context;

	public MediaScanHelper(Context context) {
		connection = new MediaScannerConnection(context, this);
		connection.connect();
		// Bound to the constructing thread's Looper; listener callbacks are posted there.
		handler = new Handler();
		this.context = context;
	}

	public void cancelScan() {
		if (scanTask != null) {
			scanTask.running = false;
		}
	}

	public static boolean isExternalStorageAvailable() {
		File extStorage = Environment.getExternalStorageDirectory();
		if (extStorage != null && extStorage.exists() && extStorage.canRead()) {
			return true;
		}
		return false;
	}

	/**
	 * Left empty; ScanTask polls isConnected instead of waiting for this call.
	 */
	@Override
	public void onMediaScannerConnected() {
	};

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Only files the scanner returned a uri for are counted, and each one posts
		// onFileFound.
		if (uri != null) {

			if (callback != null) {
				handler.post(new ScanCompletedNotifier(this, uri));
			}

			fileCount++;
		}
		synchronized (this) {
			pendingScans--;
			notifyAll();
		}
	}

	public ScanCallback callback;

	MediaScannerConnection connection;
	Handler handler;

	public ScanTask scanTask;

	public int fileCount;

	/** Files handed to the scanner that it has not answered for yet. */
	int pendingScans;

	static final FilenameFilter AUDIO_FILTER = new AudioFileFilter();

	public void release() {
		cancelScan();
		connection.disconnect();
	}
}
