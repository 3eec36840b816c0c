/*
 * These tests drive the outside entry points that end in ShortcutActivity: a launcher shortcut
 * built in CreateShortcutActivity, an audio file sent by a file manager, and a voice "play from
 * search" request. Each test first checks that the package's manifest resolves the intent to the
 * expected activity. It then opens that activity through open(), lets the service work settle, and
 * reads the shared PlaybackController singleton. The setUp library has two albums of two tracks
 * each, and queue() flattens the controller's history and upcoming lists into playing order.
 */
package com.music.app.free.player.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivio.bpcommon.util.PlaybackController;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.ServiceRun;
import com.music.app.free.player.TestLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Home-screen shortcuts and the other ways in from outside: a file to open and a voice search. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobsTest {

	/**
	 * Supplies the application, the list of started services, and the settle and stop steps that
	 * every test relies on.
	 */
	private final ServiceRun run = new ServiceRun();
	/**
	 * A process-wide singleton, so each test reads the same object the service writes to; setUp
	 * resets the player before each run.
	 */
	private final PlaybackController controller = PlaybackController.getInstance();
	/**
	 * Media-store ids of the four tracks, filled in setUp and compared against queue() and
	 * currentTrackId.
	 */
	private int morning, river, night, harbor;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		// Runs after the library is installed and before any tracks are added, so no queue or
		// playing flag is left over from an earlier test.
		ServiceRun.resetPlayer();
		// The two albums have different artists and genres, so each voice-search word below
		// matches exactly one field of one album or track.
		morning = id(TestLibrary.addTrack(run.app, "Morning Light", "Ada Lane", "First Songs", "Pop", 1, 31));
		river = id(TestLibrary.addTrack(run.app, "River Road", "Ada Lane", "First Songs", "Pop", 2, 42));
		night = id(TestLibrary.addTrack(run.app, "Night Drive", "Ben Holt", "Second Tide", "Rock", 1, 53));
		harbor = id(TestLibrary.addTrack(run.app, "Harbor", "Ben Holt", "Second Tide", "Rock", 2, 64));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	private static int id(Uri uri) {
		// Reads the trailing numeric segment of the inserted row's URI and narrows it to int to
		// match the controller's int ids.
		return (int) ContentUris.parseId(uri);
	}

	@Test
	public void albumShortcutIsMadeThenPlaysWithoutOpeningThePlayer() throws Exception {
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(run.app.getPackageName());
		List<ResolveInfo> found = run.app.getPackageManager().queryIntentActivities(create, 0);
		// The first resolver match must be the maker, otherwise a launcher's "add shortcut" list
		// would open something else.
		assertEquals(CreateShortcutActivity.class.getName(), found.get(0).activityInfo.name);
		CreateShortcutActivity maker = Robolectric.buildActivity(CreateShortcutActivity.class, create).setup().get();
		// Switches the picker to albums; the settle afterwards lets the album list load before
		// filtering.
		maker.findViewById(R.id.tv_shortcut_album).performClick();
		run.settle();
		// Ticking "only play" stores the preference that later makes the shortcut start playback
		// without opening the player screen.
		maker.findViewById(R.id.chbx_shortcut_onlymusic).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("create_shortcut_onlyplay", false));
		((EditText) maker.findViewById(R.id.tv_addplaylisttracks_search)).setText("Tide");
		// Lets the "Tide" filter reach the adapter, leaving Second Tide as row 0.
		run.settle();
		ListView list = maker.findViewById(R.id.list_songs);
		assertEquals("Second Tide", maker.adapter.getItemAt(0).title);
		// Picking the row produces the result intent and finishes the maker.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
		Intent shortcut = shadowOf(maker).getResultIntent();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Second Tide", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortcutActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(MediaStore.Audio.Albums.CONTENT_TYPE, launch.getStringExtra("mime_type"));
		assertTrue(maker.isFinishing());

		// Opens the shortcut's own intent the way a launcher tap would.
		ShortcutActivity shortcutScreen = open(launch);
		// Both Second Tide tracks, in track-number order: night (track 1), then harbor (track 2).
		assertArrayEquals(new int[]{night, harbor}, queue());
		assertTrue(controller.playing);
		assertNull("only plays", shadowOf(shortcutScreen).getNextStartedActivity());
		assertTrue(shortcutScreen.isFinishing());
		assertEquals(MusicService.class.getName(), run.started.get(0).getComponent().getClassName());
	}

	@Test
	public void audioFileFromAFileManagerPlaysAndOpensThePlayer() throws Exception {
		// The test expects this external-storage path to resolve to the River Road track already
		// in the library, which is why currentTrackId is compared with river.
		File file = new File(Environment.getExternalStorageDirectory(), "Music/First Songs/River_Road.mp3");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg")
				.setPackage(run.app.getPackageName());
		assertEquals(ShortcutActivity.class.getName(),
				run.app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
		ShortcutActivity screen = open(view);
		assertEquals(river, controller.currentTrackId);
		assertTrue(controller.playing);
		assertEquals(ViewPagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void voiceSearchPlaysTheFirstMatchOfTitleAlbumArtistGenre() throws Exception {
		// Each word hits a different field: "Harbor" a title, "Tide" an album, "Ada" an artist,
		// "Rock" a genre. The whole album or group is queued, not only the first track.
		search("Harbor");
		assertArrayEquals(new int[]{harbor}, queue());
		search("Tide");
		assertArrayEquals(new int[]{night, harbor}, queue());
		search("Ada");
		assertArrayEquals(new int[]{morning, river}, queue());
		search("Rock");
		assertArrayEquals(new int[]{night, harbor}, queue());
		assertTrue(controller.playing);

		// Drops any activities that the earlier searches started, so the null check below only
		// sees what the failing search does.
		shadowOf(run.app).clearNextStartedActivities();
		ShortcutActivity screen = search("Nothing Here");
		assertEquals("Failed to play Nothing Here", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// An empty query is rejected with its own message, different from the "no match" toast
		// above.
		screen = search("");
		assertEquals("Failed to Play music", ShadowToast.getTextOfLatestToast());
		assertTrue("the invisible screen closes", screen.isFinishing());
	}

	private ShortcutActivity search(String query) throws Exception {
		Intent search = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).setPackage(run.app.getPackageName())
				.putExtra(SearchManager.QUERY, query);
		// Confirms that the manifest routes media-play-from-search to ShortcutActivity before
		// opening it.
		assertEquals(ShortcutActivity.class.getName(),
				run.app.getPackageManager().queryIntentActivities(search, 0).get(0).activityInfo.name);
		return open(search);
	}

	private ShortcutActivity open(Intent intent) throws Exception {
		ShortcutActivity screen = Robolectric.buildActivity(ShortcutActivity.class,
				new Intent(intent).setClass(run.app, ShortcutActivity.class)).setup().get();
		run.settle();
		return screen;
	}

	/** The play queue in order: the played part, then what comes next. */
	private int[] queue() {
		// History is kept oldest first, but upcoming is stored with the next track last, so the
		// loop reverses it. For example, history [night] and upcoming [harbor] give [night,
		// harbor].
		int[] history = controller.getHistoryIds(), upcoming = controller.getUpcomingIds();
		int[] all = new int[history.length + upcoming.length];
		System.arraycopy(history, 0, all, 0, history.length);
		for (int i = 0; i < upcoming.length; i++) {
			all[history.length + i] = upcoming[upcoming.length - 1 - i];
		}
		return all;
	}
}
