/*
 * Starts playback from an external request, then brings up the player screen or just closes.
 * onCreate reads the launching intent in one of three ways: a data URI naming one file, a media
 * search with a free-text query, or extras giving a MIME type and an id. Each successful path
 * clears the queues, fills them, calls startCurrent and then initialize. Every failure shows a
 * toast and finishes, so every path through onCreate ends in finish. The activity listens to the
 * playback controller from onCreate until onDestroy.
 */
package com.music.app.free.player.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.activity.BaseActivity;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.ContentQueries;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.PlaylistManager;

public class ShortcutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PlaybackController.getInstance().addListener(this);
		super.onCreate(savedInstanceState);

		// intent is a field of the base class; initialize reads it later for the open_player
		// extra.
		this.intent = getIntent();
		if (this.intent == null) {
			AppUtils.showToast(this, "Failed to Play music. Music not found");
			finish();
			return;
		}
		Uri audioSource = intent.getData();
		// Path one: a non-empty data URI resolved to a single track.
		if (audioSource != null && audioSource.toString().length() > 0) {
			Track t = MediaUtils.getTrackByUri(audioSource, this);
			if (t != null) {
				PlaybackController playbackController = PlaybackController
						.getInstance();
				// Shuffle is held at 0 while the track is inserted, then set back to the earlier
				// mode. That mode is the live one if media is ready; otherwise it is the saved
				// setting, and the saved queue is cleared too.
				playbackController.clearQueues();
				int shuffleMode = 0;
				if (playbackController.mediaReady)
					shuffleMode = playbackController.shuffleMode;
				else {
					PlaybackService.clearSavedQueue(this);
					shuffleMode = PlayerSettings.getShuffleMode(this);
				}
				playbackController.setShuffleMode(0);
				playbackController.insertAtQueueHeadNotify(t);
				playbackController.setShuffleMode(shuffleMode);

				// An empty queue after the insert means nothing playable was added, so the
				// controller is stopped and released before finishing.
				if (playbackController.getQueueSize() == 0) {
					AppUtils.showToast(this, "Failed to play Music");
					playbackController.stopAndRelease();
					finish();
					return;
				} else {

					playbackController.startCurrent();

					initialize();
				}
			} else {
				AppUtils.showToast(this, "Failed to play Music from File");
				finish();
				return;
			}

		} else if (this.intent.getExtras() == null) {
			AppUtils.showToast(this, "Failed to Play music. Music not found");
			finish();
			return;

		} else {
			// Paths two and three both need extras; the MIME type is stored in name for the
			// matchesName checks below.
			name = intent.getExtras().getString("mime_type");

			// The track lookup cache is loaded when it was never built or its reference has been
			// cleared.
			if (MediaUtils.lookupCacheRef == null
					|| MediaUtils.lookupCacheRef.get() == null)
				SongLibrary.loadTracks(this);

			if (intent.getAction() != null
					&& intent.getAction().equals(
							MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {

				String query = getIntent().getStringExtra(SearchManager.QUERY);
				@SuppressWarnings("unused")
				String focus = getIntent().getStringExtra(
						MediaStore.EXTRA_MEDIA_FOCUS);
				// Search tries, in order, an exact track title, an album containing the query, an
				// artist containing the query, an exact playlist name and an exact genre name; the
				// first query returning any row wins and the rest are skipped. Example: query
				// "rain" with no track titled exactly "rain" but an album "Rain Tapes" queues that
				// album.
				if (query != null && query.length() != 0) {
					String escapedQuery = AppUtils.sqlEscapeTrimmed(query);
					PlaybackController playbackController = PlaybackController
							.getInstance();
					String selection = null;
					String[] selectionArgs = null;
					Cursor cursor;
					// The column order here fixes the indexes 0 to 7 read from the cursor below.
					String[] arrCols = new String[] { BaseColumns._ID,
							AudioColumns.TITLE, AudioColumns.ARTIST,
							AudioColumns.DATA, AudioColumns.DURATION,
							AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
							AudioColumns.TRACK };
					// Track
					selection = MediaStore.Audio.Media.TITLE + " =?";
					selectionArgs = new String[] { query };
					cursor = ContentQueries.queryContent(this,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							arrCols, selection, selectionArgs, null);
					// Only the first matching row is played.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						Track t = new Track();
						t.id = cursor.getInt(0);
						t.title = cursor.getString(1);
						t.artist = cursor.getString(2);
						t.path = cursor.getString(3);
						t.duration = cursor.getInt(4);
						t.albumId = cursor.getInt(5);
						t.album = cursor.getString(6);
						t.trackNumber = cursor.getInt(7);

						playbackController.clearQueues();
						playbackController.insertAtQueueHeadNotify(t);
						playbackController.startCurrent();
						initialize();
						cursor.close();
						return;
					}

					if (cursor != null)
						cursor.close();

					// Album
					arrCols = new String[] { AudioColumns._ID,
							AudioColumns.ALBUM,
							MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, };
					// The album and artist steps use LIKE with the escaped query between
					// wildcards, so a partial name matches; the exact-match steps pass the raw
					// query as an argument instead.
					selection = MediaStore.Audio.Albums.ALBUM + " LIKE ('%"
							+ escapedQuery + "%')";
					cursor = ContentQueries.queryContent(this,
							MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
							arrCols, selection, null, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						playbackController.clearQueues();
						AlbumHelper.queueAlbumById(this, cursor.getInt(0));
						playbackController.startCurrent();
						initialize();
						cursor.close();
						return;
					}
					if (cursor != null)
						cursor.close();

					// Artist
					arrCols = new String[] { BaseColumns._ID };
					selection = MediaStore.Audio.Artists.ARTIST + " LIKE ('%"
							+ escapedQuery + "%')";
					cursor = ContentQueries.queryContent(this,
							MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
							arrCols, selection, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						playbackController.clearQueues();
						ArtistQuery
								.enqueueArtist(this, (int) cursor.getInt(0));
						playbackController.startCurrent();
						initialize();
						cursor.close();
						return;
					}

					if (cursor != null)
						cursor.close();

					// Playlist
					cursor = ContentQueries.queryContent(this,
							MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
							arrCols, MediaStore.Audio.Playlists.NAME + " =?",
							new String[] { query }, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						playbackController.clearQueues();
						PlaylistManager.enqueuePlaylist(this,
								(int) cursor.getInt(0));
						playbackController.startCurrent();
						initialize();
						cursor.close();
						return;
					}

					if (cursor != null)
						cursor.close();

					// Genre
					cursor = ContentQueries.queryContent(this,
							MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
							arrCols, MediaStore.Audio.Genres.NAME + " =?",
							new String[] { query }, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						playbackController.clearQueues();
						GenreUtils.queueGenre(this, cursor.getInt(0));
						playbackController.startCurrent();
						initialize();
						cursor.close();
						return;
					}

					if (cursor != null)
						cursor.close();

					AppUtils.showToast(this, "Failed to play " + query);
					finish();

				} else {
					AppUtils.showToast(this, "Failed to Play music");
					finish();
				}
			} else {
				// Get Intent EXTRA
				int id = -1;
				// Path three: id defaults to -1, which counts as missing.
				if (intent != null && intent.getExtras() != null)
					id = intent.getExtras().getInt("id", -1);
				if (id == -1) {
					AppUtils.showToast(this, "Failed to Play music. Music not found");
					finish();
					return;
				}
				PlaybackController playbackController = PlaybackController
						.getInstance();
				playbackController.clearQueues();
				int shuffleMode = 0;
				if (playbackController.mediaReady)
					shuffleMode = playbackController.shuffleMode;
				else
					shuffleMode = PlayerSettings.getShuffleMode(this);
				playbackController.setShuffleMode(0);

				// Each MediaStore content type is tried through matchesName; if none matches,
				// nothing is queued and the empty-queue check below ends the request with a toast.
				if (matchesName(MediaStore.Audio.Media.CONTENT_TYPE)) {
					playbackController.insertAtQueueHeadNotify(MediaUtils
							.getTrackById(id, this));
				} else if (matchesName(MediaStore.Audio.Artists.CONTENT_TYPE)) {
					ArtistQuery.enqueueArtist(this, id);
				} else if (matchesName(MediaStore.Audio.Albums.CONTENT_TYPE)) {
					AlbumHelper.queueAlbumById(this, id);
				} else if (matchesName(MediaStore.Audio.Genres.CONTENT_TYPE)) {
					GenreUtils.queueGenre(this, id);
				} else if (matchesName(MediaStore.Audio.Playlists.CONTENT_TYPE)) {
					PlaylistManager.enqueuePlaylist(this, id);
				}

				playbackController.setShuffleMode(shuffleMode);
				if (playbackController.getQueueSize() == 0) {
					AppUtils.showToast(this, "Failed to Play. Music not found");
					playbackController.stopAndRelease();
					finish();
					return;
				} else {

					playbackController.startCurrent();
					initialize();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		PlaybackController.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	protected final void initialize() {

		SongLibrary.ensureServiceRunning(this);
		// open_player defaults to true; when set, the player screen comes forward with CLEAR_TOP,
		// which removes activities above it. This activity finishes either way.
		boolean open = intent.getBooleanExtra("open_player", true);
		if (open) {
			Intent playerIntent = new Intent(this, ViewPagerActivity.class);
			playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(playerIntent);
		}
		finish();
	}

}
