package com.music.app.free.player.genre;

import static com.music.app.free.player.LibrarySteps.queue;
import static com.music.app.free.player.LibrarySteps.rows;
import static com.music.app.free.player.LibrarySteps.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.GenreActivity;
import com.ixvivio.bpcommon.browse.NowPlayingFragment;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.view.CoverFlipView;
import com.mobeta.android.dslv.DragSortListView;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.LibrarySteps;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.NowPlayingActivity;
import com.music.app.free.player.activities.SleepTimerActivity;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The now-playing panel of the main screen and the stand-alone now-playing screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NowPlayingJobsTest {

	private static final List<String> TRACKS = Arrays.asList("Harbor", "Morning Light", "Night Drive", "River Road");

	private final AppDriver driver = new AppDriver();
	private ViewPagerActivity main;
	private long downTime;

	@Before
	public void setUp() throws Exception {
		LibrarySteps.reset();
		AppUtils.autoOpenNowPlayingLoaded = false;
		NowPlayingFragment.bottomBarShown = false;
		NowPlayingFragment.lyricsShown = false;
		TestLibrary.install();
		TestLibrary.addSampleLibrary(driver.app);
	}

	@After
	public void tearDown() {
		driver.stopServices();
		// The auto-open setting is read once per process.
		AppUtils.autoOpenNowPlayingLoaded = false;
	}

	private void pref(String key, Object value) {
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(driver.app).edit();
		if (value instanceof Boolean)
			edit.putBoolean(key, (Boolean) value);
		else
			edit.putString(key, (String) value);
		edit.commit();
	}

	/**
	 * Opens the main screen, closes the side menu the first launch opens, plays the Tracks tab from its first track
	 * (Harbor, then Morning Light, Night Drive, River Road) and expands the now-playing panel with a tap on the mini player.
	 */
	private void playAndExpand() throws Exception {
		main = driver.launchMain().get();
		settle(driver);
		if (main.getSlidingMenu().isMenuShowing()) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			LibrarySteps.frames(main, driver);
		}
		AbsListView songs = (AbsListView) LibrarySteps.tab(main, driver, 0).getView().findViewById(R.id.list_songs);
		LibrarySteps.tap(songs, 1, driver);
		assertEquals(TRACKS, queue(main));
		main.findViewById(R.id.layout_musiccontroller).performClick();
		LibrarySteps.frames(main, driver);
	}

	private MusicControllerFragment controller() {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof MusicControllerFragment)
				return (MusicControllerFragment) fragment;
		throw new AssertionError("no now-playing controller");
	}

	private View view(int id) {
		return controller().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static PlaybackController player() {
		return PlaybackController.getInstance();
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** One touch event on the view at (x, y) of the view, sent through the window as the screen does. */
	private void touch(View v, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0);
		main.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Puts a finger down on the view at (x, y) and moves it to (toX, toY) in steps of 20 ms; does not lift it. */
	private void drag(View v, float x, float y, float toX, float toY, int steps) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			idle(20);
			touch(v, MotionEvent.ACTION_MOVE, x + (toX - x) * i / steps, y + (toY - y) * i / steps);
		}
	}

	/** Holds a finger on the middle of the view for this long. */
	private void hold(View v, long millis) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		idle(millis);
	}

	private void lift(View v, float x, float y) throws Exception {
		touch(v, MotionEvent.ACTION_UP, x, y);
		LibrarySteps.frames(main, driver);
	}

	private void release(View v) throws Exception {
		lift(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** The panel shows the playing track; play, next and previous drive the player and the panel follows. */
	@Test
	public void controllerShowsTheTrackAndItsButtonsDriveThePlayer() throws Exception {
		playAndExpand();
		assertEquals("Harbor", text(R.id.tv_controller_songtitle));
		assertEquals("Ben Holt", text(R.id.tv_controller_artisttitle));
		assertEquals("Second Tide", text(R.id.tv_controller_albumtitle));
		assertEquals("1:04", text(R.id.tv_controller_totaltime));

		view(R.id.btn_music_next).performClick();
		settle(driver);
		assertEquals("Morning Light", queue(main).get(0));
		assertEquals("Morning Light", text(R.id.tv_controller_songtitle));
		assertEquals("Ada Lane", text(R.id.tv_controller_artisttitle));
		view(R.id.btn_music_prev).performClick();
		settle(driver);
		assertEquals("Harbor", text(R.id.tv_controller_songtitle));

		ImageView play = (ImageView) view(R.id.btn_music_play);
		play.performClick();
		settle(driver);
		assertFalse(player().playing);
		assertSame(controller().favoriteIconOff, play.getDrawable());
		play.performClick();
		settle(driver);
		assertTrue(player().playing);
		assertSame(controller().favoriteIconOn, play.getDrawable());
	}

	/** The seek bar seeks when let go; holding next seeks on in 3 s steps until let go; holding play stops. */
	@Test
	public void seekBarAndHeldButtonsSeek() throws Exception {
		playAndExpand();
		SeekBar bar = (SeekBar) view(R.id.progressbar_musicbar);
		float y = bar.getHeight() / 2f;
		drag(bar, bar.getPaddingLeft(), y, bar.getWidth() / 2f, y, 60);
		int half = bar.getMax() / 2;
		assertEquals(NowPlayingFragment.formatTime(bar.getProgress()), text(R.id.tv_controller_playedtime));
		assertTrue("no seek while dragging", bar.getProgress() > half - 3000 && player().getPosition() < half - 20000);
		lift(bar, bar.getWidth() / 2f, y);
		int middle = player().getPosition();
		assertTrue("seeks to the middle: " + middle, Math.abs(middle - half) < 3000);

		View next = view(R.id.btn_music_next);
		int before = player().getPosition();
		hold(next, 2000);
		int held = player().getPosition();
		assertTrue("held next seeks forward: " + before + " -> " + held, held - before >= 9500);
		release(next);
		int released = player().getPosition();
		idle(1000);
		assertTrue("seeking stops when let go", player().getPosition() - released < 1500);

		View play = view(R.id.btn_music_play);
		hold(play, 1000);
		release(play);
		assertFalse(player().playing);
		assertEquals(0, player().getPosition());
		assertEquals("0:00", text(R.id.tv_controller_playedtime));
	}

	/** Dragging the cover down past half its height plays the next track; dragging it up the previous. */
	@Test
	public void coverDragsSkipTracks() throws Exception {
		playAndExpand();
		View cover = view(R.id.img_controller_album);
		assertTrue(cover instanceof CoverFlipView);
		float x = cover.getWidth() / 2f;
		float h = cover.getHeight();
		drag(cover, x, h * 0.1f, x, h * 0.8f, 60);
		lift(cover, x, h * 0.8f);
		assertEquals("Morning Light", queue(main).get(0));

		drag(cover, x, h * 0.9f, x, h * 0.2f, 60);
		lift(cover, x, h * 0.2f);
		assertEquals("Harbor", queue(main).get(0));

		// A slow drag moves less than the touch slop between two events and still counts as a drag.
		drag(cover, x, h * 0.1f, x, h * 0.8f, 200);
		lift(cover, x, h * 0.8f);
		assertEquals("Morning Light", queue(main).get(0));
	}

	/** After the player is reset the panel says so, and playing the same track again shows it once more. */
	@Test
	public void resetPlayerEmptiesThePanelUntilATrackPlaysAgain() throws Exception {
		playAndExpand();
		player().stopAndRelease();
		settle(driver);
		assertEquals(main.getString(R.string.No_Track_Loaded), text(R.id.tv_controller_songtitle));
		AbsListView songs = (AbsListView) LibrarySteps.tab(main, driver, 0).getView().findViewById(R.id.list_songs);
		LibrarySteps.tap(songs, 1, driver);
		assertEquals("Harbor", text(R.id.tv_controller_songtitle));
	}

	/** The title opens the track's menu, the artist the artist screen, the album the album dialog. */
	@Test
	public void titlesOpenTrackMenuArtistAndAlbum() throws Exception {
		playAndExpand();
		view(R.id.tv_controller_songtitle).performClick();
		assertEquals("Harbor", ((TextView) ShadowDialog.getLatestDialog().findViewById(
				android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		view(R.id.tv_controller_artisttitle).performClick();
		settle(driver);
		Intent artist = shadowOf(main).getNextStartedActivity();
		assertNotNull(artist);
		assertEquals("Ben Holt", ((Artist) artist.getSerializableExtra("Artist")).title);

		view(R.id.tv_controller_albumtitle).performClick();
		settle(driver);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** With "show_volume_controls" the panel gets a volume row whose buttons step the music stream. */
	@Test
	public void volumeRowStepsTheMusicVolume() throws Exception {
		pref("show_volume_controls", true);
		AudioManager audio = (AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		playAndExpand();
		ViewGroup root = (ViewGroup) controller().getView();
		ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		SeekBar slider = (SeekBar) row.getChildAt(1);
		assertEquals(5, slider.getProgress());
		row.getChildAt(2).performClick();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, slider.getProgress());
		row.getChildAt(0).performClick();
		row.getChildAt(0).performClick();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Shuffle toggles on and off, repeat cycles all, one, off; both are kept in the player and the settings. */
	@Test
	public void shuffleAndRepeatButtonsCycleTheModes() throws Exception {
		playAndExpand();
		View shuffle = view(R.id.btn_music_shuffle);
		shuffle.performClick();
		assertEquals(1, player().shuffleMode);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(main).getString("shuffle_mode", null));
		shuffle.performClick();
		assertEquals(0, player().shuffleMode);

		View repeat = view(R.id.btn_music_repeat);
		List<String> stored = new ArrayList<>();
		List<Integer> modes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			repeat.performClick();
			modes.add(player().repeatMode);
			stored.add(PreferenceManager.getDefaultSharedPreferences(main).getString("repeat_mode", null));
		}
		assertEquals(Arrays.asList(2, 0, 1), modes);
		assertEquals(Arrays.asList("Repeat One", "Repeat Off", "Repeat All"), stored);
	}

	/** A theme without the two buttons shows them as texts under the cover once the cover is tapped. */
	@Test
	public void minimalisticThemeTogglesWithTexts() throws Exception {
		pref("controller_theme", "Minimalistic");
		playAndExpand();
		view(R.id.img_controller_album).performClick();
		LibrarySteps.frames(main, driver);
		MusicControllerFragment fragment = controller();
		assertEquals(main.getString(R.string.shuffle_off), fragment.shuffleText.getText().toString());
		assertEquals(main.getString(R.string.Repeat_All), fragment.repeatText.getText().toString());
		fragment.shuffleText.performClick();
		fragment.repeatText.performClick();
		assertEquals(main.getString(R.string.shuffle_on), fragment.shuffleText.getText().toString());
		assertEquals(main.getString(R.string.Repeat_One), fragment.repeatText.getText().toString());
		assertEquals(1, player().shuffleMode);
		assertEquals(2, player().repeatMode);
	}

	private List<String> quickActions() {
		ViewGroup bar = (ViewGroup) view(R.id.layout_controller_quickactions);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < bar.getChildCount(); i++)
			labels.add(((TextView) bar.getChildAt(i)).getText().toString());
		return labels;
	}

	private View quickAction(int slot) {
		return ((ViewGroup) view(R.id.layout_controller_quickactions)).getChildAt(slot);
	}

	/** Taps the cover, which shows the quick-action bar. */
	private void openQuickActions() throws Exception {
		view(R.id.img_controller_album).performClick();
		LibrarySteps.frames(main, driver);
	}

	/** Taps the row of the list dialog shown last that reads this text. */
	private void pick(String label) throws Exception {
		pickIn(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), label);
	}

	/** Tapping the cover shows the default quick actions; a long press on one puts another in its place. */
	@Test
	public void quickActionIsReassignedByLongPress() throws Exception {
		playAndExpand();
		openQuickActions();
		assertEquals(1f, view(R.id.layout_controller_quickactions).getAlpha(), 0.01f);
		assertEquals(Arrays.asList(main.getString(R.string.Add_to_Playlist), main.getString(R.string.Lyrics),
				main.getString(R.string.Add_To_Favorites_short)), quickActions());

		quickAction(0).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(14, dialog.getListView().getAdapter().getCount());
		pick(main.getString(R.string.Sleep_timer));
		assertEquals("Sleep Timer", PreferenceManager.getDefaultSharedPreferences(main).getString("quickAction_0", null));
		assertEquals(main.getString(R.string.Sleep_timer), quickActions().get(0));

		quickAction(0).performClick();
		assertEquals(SleepTimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The navigation quick actions open the album dialog, the artist screen, the search screen and the effects pages. */
	@Test
	public void quickActionsOpenAlbumArtistSearchAndEffects() throws Exception {
		pref("quickAction_0", "Album");
		pref("quickAction_1", "Artist");
		pref("quickAction_2", "Open Search");
		pref("quickactions_close_on_select", true);
		playAndExpand();
		openQuickActions();
		assertEquals(Arrays.asList("Album", "Artist", "Search"), quickActions());

		quickAction(0).performClick();
		LibrarySteps.frames(main, driver);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals("the bar closes on select", 0f, view(R.id.layout_controller_quickactions).getAlpha(), 0.01f);

		openQuickActions();
		quickAction(1).performClick();
		settle(driver);
		assertEquals("com.music.app.free.player.activities.NewArtistActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		openQuickActions();
		quickAction(2).performClick();
		settle(driver);
		assertEquals("com.ixvivio.bpcommon.activity.SearchActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		openQuickActions();
		quickAction(2).performLongClick();
		pick(main.getString(R.string.Equalizer));
		quickAction(2).performClick();
		settle(driver);
		assertEquals(Arrays.asList("EQUALIZER"), LibrarySteps.titles(main).subList(0, 1));
	}

	/** The lyrics panel the Lyrics quick action puts over the cover. */
	private TextView lyricsView() {
		ViewGroup album = (ViewGroup) view(R.id.layout_controller_album);
		for (int i = 0; i < album.getChildCount(); i++)
			if (album.getChildAt(i) instanceof ScrollView)
				return (TextView) ((ScrollView) album.getChildAt(i)).getChildAt(0);
		throw new AssertionError("no lyrics panel");
	}

	private static File harbor() {
		return new File(Environment.getExternalStorageDirectory(), "Music/Second Tide/Harbor.mp3");
	}

	private static String lyricsOf(File file) throws Exception {
		return AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS);
	}

	private static void setLyrics(File file, String lyrics) throws Exception {
		AudioFile audio = AudioFileIO.read(file);
		audio.getTagOrCreateAndSetDefault().setField(FieldKey.LYRICS, lyrics);
		audio.commit();
	}

	/** The Lyrics quick action shows the file's LYRICS tag over the cover; it follows the track; a tap hides it. */
	@Test
	public void lyricsQuickActionShowsTheTagOverTheCover() throws Exception {
		setLyrics(harbor(), "Lights on the harbor");
		playAndExpand();
		openQuickActions();
		quickAction(1).performClick();
		LibrarySteps.frames(main, driver);
		TextView lyrics = lyricsView();
		View panel = (View) lyrics.getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Lights on the harbor", lyrics.getText().toString());

		view(R.id.btn_music_next).performClick();
		settle(driver);
		assertEquals(main.getString(R.string.Lyrics_no_found), lyrics.getText().toString());
		lyrics.performClick();
		LibrarySteps.frames(main, driver);
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** The lyrics editor shows the tag, searches the web, clears, pastes, and OK writes the text into the file. */
	@Test
	public void lyricsEditorSearchesClearsPastesAndSavesIntoTheFile() throws Exception {
		setLyrics(harbor(), "Old words");
		pref("quickAction_1", "Edit Lyrics");
		playAndExpand();
		openQuickActions();
		assertEquals(main.getString(R.string.Lyrics_edit), quickActions().get(1));
		quickAction(1).performClick();
		settle(driver);
		DialogFragment editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("lyrics_dialog");
		AlertDialog dialog = (AlertDialog) editor.getDialog();
		EditText text = (EditText) dialog.findViewById(R.id.editText_lyrics);
		assertEquals("Old words", text.getText().toString());

		dialog.findViewById(R.id.tv_lyrics_search).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("Ben Holt Harbor Lyrics", search.getStringExtra(SearchManager.QUERY));

		dialog.findViewById(R.id.img_lyrics_delete).performClick();
		assertEquals("", text.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("lyrics", "New words"));
		dialog.findViewById(R.id.tv_lyrics_paste).performClick();
		assertEquals("New words", text.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(driver);
		assertEquals("New words", lyricsOf(harbor()));
	}

	/** The QuickLyric quick action asks that app for artist and title; without it an alert says so. */
	@Test
	public void quickLyricActionAsksTheLyricsAppOrSaysItIsMissing() throws Exception {
		pref("quickAction_2", "Open QuickLyric");
		playAndExpand();
		openQuickActions();
		assertEquals("QuickLyric", quickActions().get(2));
		quickAction(2).performClick();
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertEquals("com.geecko.QuickLyric.getLyrics", ask.getAction());
		assertArrayEquals(new String[] { "Ben Holt", "Harbor" }, ask.getStringArrayExtra("TAGS"));

		shadowOf(driver.app).checkActivities(true);
		quickAction(2).performClick();
		settle(driver);
		assertTrue(LibrarySteps.shows(main.getWindow().getDecorView(), "QuickLyrics not found."));
	}

	/** Swipes the now-playing pager from the cover to the queue page and returns the queue list. */
	private DragSortListView openQueuePage() throws Exception {
		View cover = view(R.id.img_controller_album);
		float y = cover.getHeight() / 2f;
		drag(cover, cover.getWidth() * 0.9f, y, cover.getWidth() * 0.1f, y, 30);
		lift(cover, cover.getWidth() * 0.1f, y);
		assertEquals(1, main.getNowPlayingPager().getCurrentItem());
		return (DragSortListView) main.findViewById(R.id.list_playqueue);
	}

	private PlayQueueFragment queuePage() {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof PlayQueueFragment)
				return (PlayQueueFragment) fragment;
		throw new AssertionError("no queue page");
	}

	/** The queue page lists history, current and upcoming tracks; a tapped row plays, later or earlier. */
	@Test
	public void queuePageListsTheQueueAndPlaysATappedRow() throws Exception {
		playAndExpand();
		DragSortListView list = openQueuePage();
		assertEquals(TRACKS, rows(list));
		LibrarySteps.tap(list, 2, driver);
		assertEquals(Arrays.asList("Night Drive", "River Road"), queue(main));
		assertEquals(TRACKS, rows(list));
		assertEquals(2, queuePage().queueAdapter.selectedPosition);
		LibrarySteps.tap(list, 0, driver);
		assertEquals(TRACKS, queue(main));
		assertEquals(1, main.getNowPlayingPager().getCurrentItem());
	}

	/** With "auto slide back" set, a tapped row also takes the pager back to the cover. */
	@Test
	public void autoSlideBackReturnsToTheCover() throws Exception {
		pref("queue_slide_back", true);
		playAndExpand();
		DragSortListView list = openQueuePage();
		LibrarySteps.tap(list, 3, driver);
		LibrarySteps.frames(main, driver);
		assertEquals("River Road", queue(main).get(0));
		assertEquals(0, main.getNowPlayingPager().getCurrentItem());
	}

	/**
	 * A dropped row moves in the queue; a swiped upcoming row leaves it; a swiped current row leaves and the next
	 * plays. (The list's own drag and swipe animations never end on Robolectric's paused clock, so the test hands the
	 * page the drop and the removal the list reports when they end.)
	 */
	@Test
	public void queueRowsAreMovedAndRemoved() throws Exception {
		playAndExpand();
		DragSortListView list = openQueuePage();
		list.moveItem(3, 1);
		settle(driver);
		assertEquals(Arrays.asList("Harbor", "River Road", "Morning Light", "Night Drive"), queue(main));
		assertEquals(queue(main), rows(list));
		queuePage().remove(2);
		settle(driver);
		assertEquals(Arrays.asList("Harbor", "River Road", "Night Drive"), queue(main));
		queuePage().remove(0);
		settle(driver);
		assertEquals(Arrays.asList("River Road", "Night Drive"), queue(main));
		assertTrue(player().playing);
		assertEquals(Arrays.asList("River Road", "Night Drive"), rows(list));
	}

	/** Taps the item with this title in the drop-down menu shown last. */
	private void pickDropDown(String title) throws Exception {
		PopupWindow popup = shadowOf(driver.app).getLatestPopupWindow();
		ListView list = (ListView) find(popup.getContentView(), ListView.class);
		pickIn(list, title);
	}

	private void pickIn(ListView list, String title) throws Exception {
		List<String> seen = rows(list);
		int i = seen.indexOf(title);
		assertTrue("no row " + title + " in " + seen, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		settle(driver);
	}

	private static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Shuffle reorders what is to come; Save adds the queue to a chosen playlist; More - Clear queue empties it. */
	@Test
	public void queueIsShuffledSavedAndCleared() throws Exception {
		PlaylistManager.createPlaylist("Mix", new ArrayList(), driver.app);
		playAndExpand();
		DragSortListView list = openQueuePage();
		main.findViewById(R.id.tv_playqueu_shuffle).performClick();
		settle(driver);
		List<String> shuffled = queue(main);
		assertEquals("Harbor", shuffled.get(0));
		assertEquals(new HashSet<>(TRACKS), new HashSet<>(shuffled));
		assertEquals(shuffled, rows(list));

		main.findViewById(R.id.tv_playqueue_saveplayqueu).performClick();
		pick("Mix");
		Playlist mix = null;
		for (Object playlist : PlaylistManager.listPlaylists(main))
			if ("Mix".equals(((Playlist) playlist).title))
				mix = (Playlist) playlist;
		List<String> saved = new ArrayList<>();
		for (Object track : PlaylistManager.getPlaylistTracks(main, mix.id))
			saved.add(((Track) track).title);
		assertEquals(shuffled, saved);

		main.findViewById(R.id.img_queue_more).performClick();
		pickDropDown(main.getString(R.string.clear_queue));
		assertEquals(Arrays.asList("Harbor"), queue(main));
		assertEquals(Arrays.asList("Harbor"), rows(list));
	}

	/** In the quick-toggle row, crossfade turns gapless on with it, and gapless off takes crossfade with it. */
	@Test
	public void crossfadeSwitchNeedsGapless() throws Exception {
		pref("gapless_crossfade_row", true);
		playAndExpand();
		openQueuePage();
		CompoundButton gapless = (CompoundButton) main.findViewById(R.id.switch_playqueue_gapless);
		CompoundButton crossfade = (CompoundButton) main.findViewById(R.id.switch_playqueue_crossfade);
		gapless.performClick();
		assertFalse(PlayerSettings.isGaplessPlayback(main));
		crossfade.performClick();
		settle(driver);
		assertTrue(gapless.isChecked());
		assertTrue(PlayerSettings.isGaplessPlayback(main));
		assertTrue(PlayerSettings.isCrossfadingEnabled(main));
		gapless.performClick();
		assertFalse(crossfade.isChecked());
		assertFalse(PlayerSettings.isCrossfadingEnabled(main));
	}

	private static void pressMenuKey(Activity activity) {
		activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/**
	 * With auto-open on, a track played on a genre screen opens the now-playing screen, which shows the track on
	 * its controller page and gets the queue page; the menu key bound to "Show Playlists" closes it with result 25.
	 */
	@Test
	public void trackPlayedOnAGenreScreenOpensTheNowPlayingScreen() throws Exception {
		pref("auto_open_nowplaying", true);
		main = driver.launchMain().get();
		settle(driver);
		LibrarySteps.tap((AbsListView) LibrarySteps.tab(main, driver, 3).getView().findViewById(R.id.list_albums), 1, driver);
		GenreActivity genre = Robolectric.buildActivity(GenreActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		settle(driver);
		LibrarySteps.tap((AbsListView) genre.findViewById(R.id.list_songs), 2, driver);
		ShadowActivity.IntentForResult opened = shadowOf(genre).getNextStartedActivityForResult();
		assertEquals(421, opened.requestCode);
		assertEquals(NowPlayingActivity.class.getName(), opened.intent.getComponent().getClassName());

		NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, opened.intent).setup().get();
		settle(driver);
		assertEquals(2, screen.pagerAdapter.getCount());
		assertTrue(screen.pagerAdapter.getItem(1) instanceof PlayQueueFragment);
		View page = screen.pagerAdapter.getItem(0).getView();
		assertEquals("Harbor", ((TextView) page.findViewById(R.id.tv_controller_songtitle)).getText().toString());

		pref("menu_binding", "Show Playlists");
		pressMenuKey(screen);
		assertTrue(screen.isFinishing());
		assertEquals(25, shadowOf(screen).getResultCode());
	}

	/** One SEARCH press opens one search screen; settings that come back changed rebuild the screen's pages, and its results then carry 0x0f000000. */
	@Test
	public void nowPlayingScreenReloadsAfterSettingsAndMarksItsResult() throws Exception {
		pref("menu_binding", "Open Settings");
		NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class,
				new Intent(driver.app, NowPlayingActivity.class)).setup().get();
		settle(driver);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		assertEquals("one search screen a press", "com.ixvivio.bpcommon.activity.SearchActivity",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		Fragment before = screen.pagerAdapter.getItem(0);
		pressMenuKey(screen);
		ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(422, settings.requestCode);
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
		settle(driver);
		assertEquals(2, screen.pagerAdapter.getCount());
		assertTrue(screen.pagerAdapter.getItem(0) != before);

		pref("menu_binding", "Show Equalizer");
		pressMenuKey(screen);
		assertEquals(0x0f000000 | 19, shadowOf(screen).getResultCode());
	}
}
