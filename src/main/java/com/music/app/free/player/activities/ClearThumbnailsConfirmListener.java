/*
 * Confirm handler for clearing thumbnails. It empties the artwork disk cache, and only on success
 * does it evict both in-memory album art caches, mark the settings result OK and show a toast. On
 * failure it shows an error toast and leaves the caches as they are.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvivio.bpcommon.storage.AlbumArtworkCache;
import com.ixvivio.bpcommon.util.AlbumArt;

final class ClearThumbnailsConfirmListener implements DialogInterface.OnClickListener {
	final ClearThumbnailsPreferenceListener owner;
	
	ClearThumbnailsConfirmListener(ClearThumbnailsPreferenceListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlbumArtworkCache cache = AlbumArtworkCache
				.getInstance(this.owner.activity);
		boolean success = cache.clearAll();
		if (success) {
			// Each in-memory cache is checked for null before evicting.
			if (AlbumArt.drawableCache != null)
				AlbumArt.drawableCache.evictAll();
			if (AlbumArt.artworkCache != null)
				AlbumArt.artworkCache.evictAll();
			// The OK result is set only after a successful clear.
			this.owner.activity.setResult(Activity.RESULT_OK);
			System.gc();
			Toast.makeText(owner.activity.getApplicationContext(),
					"Images cleared. Application might be slow in the start.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(owner.activity.getApplicationContext(),
					"Failed to delete images.", Toast.LENGTH_SHORT).show();
		}
	}

}
