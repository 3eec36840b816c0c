/*
 * Carries out the option picked in an artist's action dialog, using the clicked row index. Rows 0
 * to 2 change playback through ArtistQuery with the artist id. Row 3 lists the artist's albums,
 * row 4 opens the artist through Navigator and row 5 shows a music fragment dialog. Any other
 * index does nothing, so the dialog rows must keep this order.
 */
package com.ixvivio.blackplayer.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

final class MediaActionListener implements DialogInterface.OnClickListener {
	final FragmentActivity activity;
	final Artist artistItem;
	
	MediaActionListener(FragmentActivity activity, Artist artist) {
		this.activity = activity;
		this.artistItem = artist;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			ArtistQuery.replaceQueueWithArtist(activity, artistItem.id);
			AppUtils.notifyMusicPlayed(activity);
		} else if (which == 1) {
			ArtistQuery.enqueueArtist(activity, artistItem.id);

			// Cancelling pending croutons makes the X_Queued notice, formatted with the artist
			// title, show at once rather than behind earlier ones. Row 2 shows the same notice.
			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, artistItem.title),
					Style.INFO).show();
		} else if (which == 2) {
			ArtistQuery.playArtist(activity, artistItem.id);

			Crouton.cancelAllCroutons();
			Crouton.makeText(activity, activity.getString(R.string.X_Queued, artistItem.title),
					Style.INFO).show();
		} else if (which == 3) {
			MediaDialogs.showAlbums(ArtistQuery.getAlbumsByArtist(artistItem.id, activity), activity, null);
		} else if (which == 4) {
			Navigator.openArtist(artistItem, activity);
		} else if (which == 5) {
			MediaDialogs.showMusicFragmentDialog((MediaItem) artistItem, activity);
		}
	}
}
