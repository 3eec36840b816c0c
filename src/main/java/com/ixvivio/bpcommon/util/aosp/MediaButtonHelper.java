/*
 * Static helpers that hand the platform RemoteControlClient held by a RemoteControlWrapper to the
 * AudioManager, to register or unregister it.
 */
package com.ixvivio.bpcommon.util.aosp;

import android.media.AudioManager;
import android.media.RemoteControlClient;

/** Registers the remote control client with the AudioManager. */
@SuppressWarnings("deprecation")
public final class MediaButtonHelper {

	private MediaButtonHelper() {}

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlWrapper remoteControl) {
		// The wrapper keeps the client typed as Object, so it is cast back to the platform class
		// here.
		audioManager.registerRemoteControlClient((RemoteControlClient) remoteControl.client);
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlWrapper remoteControl) {
		audioManager.unregisterRemoteControlClient((RemoteControlClient) remoteControl.client);
	}
}
