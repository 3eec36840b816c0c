/*
 * Handles the playlist popup menu by comparing the clicked item with the MenuItem references given
 * to the constructor. playItem through repeatItem select sort orders by title, album, album
 * artist, artist then album, and track. shareItem and exportItem open the rename and delete
 * dialogs, and removeDuplicatesItem removes duplicate tracks from the playlist.
 */
package com.ixvivio.bpcommon.activity;

import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.music.app.free.player.R;

/** Basic PlaylistActivity PopupMenu Listener. */
final class PlaylistMenuItemListener implements PopupMenu.OnMenuItemClickListener {
			final PlaylistActivity activity;
			final MenuItem playItem;  
			final MenuItem playNextItem;
			final MenuItem queueItem;
			final MenuItem shuffleItem;
			final MenuItem repeatItem;
			final MenuItem shareItem;
			final MenuItem exportItem;
			final MenuItem removeDuplicatesItem;
			
			PlaylistMenuItemListener(PlaylistActivity activity,
					MenuItem playItem, 
					MenuItem playNextItem,
					MenuItem queueItem, 
					MenuItem shuffleItem, 
					MenuItem repeatItem, 
					MenuItem shareItem,
					MenuItem exportItem,
					MenuItem removeDuplicatesItem) {
				this.activity = activity;
				this.playItem = playItem;
				this.playNextItem = playNextItem;
				this.queueItem = queueItem;
				this.shuffleItem = shuffleItem;
				this.repeatItem = repeatItem;
				this.shareItem = shareItem;
				this.exportItem = exportItem;
				this.removeDuplicatesItem = removeDuplicatesItem;
			}
			
			@Override
			public final boolean onMenuItemClick(MenuItem item) {
				// Items are compared by identity, so they must be the same MenuItem objects as the
				// menu's; any other item changes nothing but is still reported as handled.
				if (item == playItem) {
					activity.sortTracks(Track.TITLE_ORDER);
				} else if (item == playNextItem) {
					activity.sortTracks(Track.ALBUM_ORDER);
				} else if (item == queueItem) {
					activity.sortTracks(Track.ALBUM_ARTIST_ORDER);
				} else if (item == shuffleItem) {
					activity.sortTracks(Track.ARTIST_ALBUM_ORDER);
				} else if (item == repeatItem) {
					activity.sortTracks(Track.TRACK_ORDER);
				} else if (item == shareItem) {
					MediaDialogs.showRenamePlaylistDialog(activity.playlist, activity);
				} else if (item == exportItem) {
					MediaDialogs.showDeletePlaylistDialog(activity.playlist, activity);
				} else if (item == removeDuplicatesItem) {
					// Duplicates are checked against the tracks currently held by the adapter.
					int duplicatesRemoved = PlaylistManager.removeDuplicates(activity, activity.playlist, activity.playlistAdapter.getSongs());
					// -1 means the removal failed; only the error toast is shown.
					if (duplicatesRemoved == -1) 
						AppUtils.showToastResource(activity, R.string.Error_unknown);
					// Tracks reload only when something was removed; for example, 3 removed
					// reloads and the snackbar then reports 3, while 0 shows only the snackbar.
					if (duplicatesRemoved > 0)
						activity.reloadTracks();	
					if (duplicatesRemoved >= 0)
						Snackbar.make(activity.trackList, activity.getString(R.string.X_duplicates_removed, String.valueOf(duplicatesRemoved)), Snackbar.LENGTH_SHORT).show();
				}
				// Always true, so every click counts as consumed by the popup.
				return true;
			}
}
