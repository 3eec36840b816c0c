/*
 * Checks the library queries against the sample library TestLibrary loads: artists, albums and
 * their tracks, album merging, playlists and genres. fillStore clears the media caches before each
 * test so lists built for an earlier test are not handed back, then installs and fills the
 * library. Each test compares titles joined into one string by titles, so both content and order
 * must match.
 */
package com.music.app.free.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.GenreUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library the app shows comes from what is in the MediaStore stand-in, filled from real tagged files. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest {

	private Context context;

	@Before
	public void fillStore() throws Exception {
		context = RuntimeEnvironment.getApplication();
		MediaUtils.clearSoftCaches();
		MediaUtils.trackCache.clear();
		TestLibrary.install();
		TestLibrary.addSampleLibrary(context);
	}

	/**
	 * Joins the titles with ", " in list order, e.g. the two sample albums give "First Songs,
	 * Second Tide".
	 */
	private static String titles(List<? extends MediaItem> items) {
		List<String> titles = new ArrayList<>();
		for (MediaItem item : items) {
			titles.add(item.title);
		}
		return String.join(", ", titles);
	}

	@Test
	public void artistsAndAlbumsAreListedFromTheTracks() {
		Artist[] artists = ArtistQuery.getArtists(context);
		// Artists come sorted by name; index 1 is the second artist, whose counts and albums the
		// next lines check.
		assertEquals("Ada Lane, Ben Holt", titles(Arrays.asList(artists)));
		// ArtistQuery puts the track count in albumCount and the album count in trackCount; SongArrayAdapter shows them so.
		assertEquals("2 tracks, 1 album", artists[1].albumCount + " tracks, " + artists[1].trackCount + " album");

		List<Album> albums = AlbumHelper.getAlbums(context, false);
		assertEquals("First Songs, Second Tide", titles(albums));
		assertEquals("Ben Holt", albums.get(1).artistName);
		assertEquals(2, albums.get(1).getTrackCount());
		assertEquals("Night Drive, Harbor", titles(AlbumHelper.getAlbumTracks(albums.get(1), context)));
		assertEquals("Second Tide", titles(ArtistQuery.getAlbumsByArtist(artists[1].id, context)));
	}

	/** A list cached for one merge setting is not handed to a request for the other. */
	@Test
	public void albumListFollowsTheRequestedMergeAfterAnEarlierCall() throws Exception {
		ContentValues elsewhere = new ContentValues();
		elsewhere.put(MediaStore.Audio.Media.DATA, new File(Environment.getExternalStorageDirectory(), "Music/Other/Late_Song.mp3").getPath());
		// The uri addTrack returns is updated so Late Song's file sits in Music/Other, a different
		// folder from the sample First Songs tracks, while sharing their album name.
		context.getContentResolver().update(TestLibrary.addTrack(context, "Late Song", "Cy Moss", "First Songs", "Jazz", 3, 20),
				elsewhere, null, null);
		// Unmerged, the same-named album from the other folder is listed twice; the merged call
		// right after must not get this list back and shows one First Songs.
		assertEquals("First Songs, First Songs, Second Tide", titles(AlbumHelper.getAlbums(context, false, false)));
		assertEquals("First Songs, Second Tide", titles(AlbumHelper.getAlbums(context, true)));
	}

	@Test
	public void playlistKeepsItsOrderAndMoves() {
		List tracks = AlbumHelper.getAlbumTracks((Album) AlbumHelper.getAlbums(context, false).get(0), context);
		// The first album is First Songs with Morning Light and River Road; getAllPlaylists' first
		// entry is then taken to be this only playlist.
		assertTrue(PlaylistManager.createPlaylist("Road trip", tracks, context));
		Playlist playlist = (Playlist) PlaylistManager.getAllPlaylists(context).get(0);
		assertEquals("Road trip", playlist.title);
		assertEquals(2, playlist.trackCount);
		// Moving the track at 1 to 0 swaps the two: Morning Light, River Road becomes River Road,
		// Morning Light.
		assertTrue(PlaylistManager.moveTrack(context.getContentResolver(), playlist.id, 1, 0));
		assertEquals("River Road, Morning Light", titles(PlaylistManager.getPlaylistTracks(context, playlist.id)));
	}

	@Test
	public void genresListTheirTracks() {
		Genre[] genres = GenreUtils.getGenres(context);
		assertEquals("Pop, Rock", titles(Arrays.asList(genres)));
		// Genres come sorted by name, so index 1 is Rock.
		assertEquals("Night Drive, Harbor", titles(GenreUtils.getGenreTracks(context, genres[1].id)));
	}
}
