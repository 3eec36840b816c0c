package com.ixvivio.bpcommon.util.aosp;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

import java.lang.reflect.Method;

/** Holds the RemoteControlClient that feeds the lock screen and remote controls. */
@SuppressWarnings("deprecation")
public final class RemoteControlWrapper {

	/** RemoteControlClient.setTransportControlFlags(int), null if the platform lacks it. */
	public static Method setTransportControlFlagsMethod;
	public static boolean hasTransportControlFlags;

	static {
		try {
			setTransportControlFlagsMethod = RemoteControlClient.class.getMethod("setTransportControlFlags", int.class);
			hasTransportControlFlags = true;
		} catch (NoSuchMethodException e) {
			hasTransportControlFlags = false;
		}
	}

	/** The RemoteControlClient, typed as Object for callers that check the platform class. */
	public final Object client;

	/** @param mediaButtonIntent the broadcast sent for media button presses on the remote control */
	public RemoteControlWrapper(PendingIntent mediaButtonIntent) {
		client = new RemoteControlClient(mediaButtonIntent);
	}

	public void setPlaybackState(int state) {
		((RemoteControlClient) client).setPlaybackState(state);
	}

	/** Starts a new, empty set of metadata; nothing is shown until apply(). */
	public MetadataEditor editMetadata() {
		return new MetadataEditor(((RemoteControlClient) client).editMetadata(true));
	}

	/** Chainable editor for the remote control metadata (MediaMetadataRetriever keys). */
	public static final class MetadataEditor {
		private final RemoteControlClient.MetadataEditor editor;

		MetadataEditor(RemoteControlClient.MetadataEditor editor) {
			this.editor = editor;
		}

		public MetadataEditor put(int key, String value) {
			editor.putString(key, value);
			return this;
		}

		public MetadataEditor put(int key, long value) {
			editor.putLong(key, value);
			return this;
		}

		/** Sets the artwork. */
		public MetadataEditor putBitmap(Bitmap artwork) {
			editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
			return this;
		}

		public void apply() {
			editor.apply();
		}
	}
}
