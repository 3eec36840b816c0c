/*
 * Robolectric tests that drive the main screen through AppDriver, open the equalizer and
 * sound-effects pages from the left menu, change their controls, and check both the player's
 * effect objects and the stored preferences. Going to "Library" and back to "Equalizer" checks
 * what the pages save when left and restore when reopened. Each test starts from a fresh app, with
 * the shared controller's equalizer released and its bass boost cleared so the effects are
 * rebuilt. tearDown stops the services the driver started.
 */
package com.ixvivio.bpcommon.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.music.app.free.player.AppDriver;
import com.music.app.free.player.R;
import com.music.app.free.player.TestLibrary;
import com.music.app.free.player.activities.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The equalizer and sound-effects pages, reached from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EffectsJobsTest {

	/**
	 * One driver per test instance; it launches the main screen, clicks menu entries, settles the
	 * paused looper and stops services.
	 */
	private final AppDriver driver = new AppDriver();
	private ViewPagerActivity main;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		TestLibrary.install();
		AppDriver.freshStart();
		// PlaybackController comes from getInstance and outlives each test, so the effect objects
		// from an earlier test are dropped here before the screen is launched.
		PlaybackController.getInstance().releaseEqualizer();
		PlaybackController.getInstance().bassBoost = null;
		main = driver.launchMain().get();
		pager = (ViewPager) main.findViewById(R.id.main_viewpager);
	}

	@After
	public void tearDown() {
		driver.stopServices();
	}

	/**
	 * Gives the player's equalizer what a device's has (Robolectric's knows only its 5 bands): a level range of
	 * +-15 dB, the bands' centre frequencies, flat levels and no preset chosen.
	 */
	private static Equalizer deviceEqualizer() {
		Equalizer equalizer = PlaybackController.getInstance().getEqualizer();
		// A range of -1500..1500 millibels is ±15 dB. The band seek bar's max is the range width
		// (3000), and its progress 1500 stands for level 0.
		equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
		equalizer.setParameter(new int[]{Equalizer.PARAM_CURRENT_PRESET}, new short[]{-1});
		// Centre frequencies are in milliHertz, as Equalizer reports them, so 60000 is shown as
		// "60 Hz" and 14000000 as "14000 Hz".
		int[] centres = {60000, 230000, 910000, 3600000, 14000000};
		for (int band = 0; band < 5; band++) {
			equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{centres[band]});
			equalizer.setParameter(new int[]{Equalizer.PARAM_BAND_LEVEL, band}, new short[]{0});
		}
		return equalizer;
	}

	@Test
	public void equalizerPageTurnsTheEqualizerOnAndKeepsTheBands() throws Exception {
		Equalizer equalizer = deviceEqualizer();
		driver.clickMenu(main, "Equalizer");
		EqualizerFragment page = (EqualizerFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(0);
		CompoundButton enable = (CompoundButton) page.getView().findViewById(R.id.chbx_equalizer_enable);
		// Before the box is ticked the equalizer is off and the band bars cannot be moved.
		assertFalse(enable.isChecked());
		assertFalse(page.bandSeekBar0.isEnabled());

		enable.performClick();
		// The looper is paused, so the work posted by the click only runs when the driver settles.
		driver.settle();
		assertTrue(enable.isChecked());
		assertTrue(page.bandSeekBar0.isEnabled());
		assertTrue(equalizer.getEnabled());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("enable_equalizer", false));
		// With no preset chosen (-1), the spinner's first entry is the custom setting.
		assertEquals("Custom", page.presetSpinner.getAdapter().getItem(0));
		assertEquals("60 Hz", text(page, R.id.tv_equalizer_freq0));
		assertEquals("14000 Hz", text(page, R.id.tv_equalizer_freq4));
		assertEquals(3000, page.bandSeekBar0.getMax());
		assertEquals(1500, page.bandSeekBar0.getProgress());

		// The progress is offset by the range minimum: 2700 - 1500 = 1200 millibels, shown as "+12
		// dB".
		page.bandSeekBar0.setProgress(2700);
		assertEquals(1200, equalizer.getBandLevel((short) 0));
		assertEquals("+12 dB", text(page, R.id.tv_equalizer_bar0));

		// Leaving the page stores the equalizer's properties string under "equalizer_config".
		driver.clickMenu(main, "Library");
		assertEquals(equalizer.getProperties().toString(),
				PreferenceManager.getDefaultSharedPreferences(main).getString("equalizer_config", null));

		driver.clickMenu(main, "Equalizer");
		// The page is looked up again instead of reusing the old reference, so the checks run on
		// what the adapter holds after reopening.
		page = (EqualizerFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(0);
		assertTrue(((CompoundButton) page.getView().findViewById(R.id.chbx_equalizer_enable)).isChecked());
		assertTrue(equalizer.getEnabled());
		assertEquals(2700, page.bandSeekBar0.getProgress());
	}

	/** With "equalizer_fix_leave" the bands are kept one by one and put back when the page opens again. */
	@Test
	public void fixLeaveKeepsEachBandAndRestoresIt() throws Exception {
		// The flag is written before the page opens, so the page sees it from the start.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("equalizer_fix_leave", true).commit();
		Equalizer equalizer = deviceEqualizer();
		driver.clickMenu(main, "Equalizer");
		EqualizerFragment page = (EqualizerFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(0);
		page.getView().findViewById(R.id.chbx_equalizer_enable).performClick();
		driver.settle();
		page.bandSeekBar0.setProgress(2700);
		// Progress 0 is the bottom of the range: 0 - 1500 = -1500 millibels.
		page.bandSeekBar4.setProgress(0);
		driver.clickMenu(main, "Library");
		// The keys count bands from 1, so band 0 is "Equalizer_Band1" and band 4 is
		// "Equalizer_Band5". The stored values are levels in millibels, not seek-bar progress.
		assertEquals(1200, PreferenceManager.getDefaultSharedPreferences(main).getInt("Equalizer_Band1", 0));
		assertEquals(-1500, PreferenceManager.getDefaultSharedPreferences(main).getInt("Equalizer_Band5", 0));

		// The live levels are flattened, so the checks below can only pass if reopening the page
		// writes the stored levels back.
		equalizer.setBandLevel((short) 0, (short) 0);
		equalizer.setBandLevel((short) 4, (short) 0);
		driver.clickMenu(main, "Equalizer");
		page = (EqualizerFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(0);
		assertEquals(1200, equalizer.getBandLevel((short) 0));
		assertEquals(-1500, equalizer.getBandLevel((short) 4));
		assertEquals(2700, page.bandSeekBar0.getProgress());
		assertEquals("-15 dB", text(page, R.id.tv_equalizer_bar4));
	}

	/** With the stock equalizer chosen in settings, the menu entry opens the system's effect panel instead. */
	@Test
	public void stockEqualizerOpensTheSystemPanel() throws Exception {
		// With this choice of "equalizer_type", the menu entry fires an intent instead of showing
		// the built-in page.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("equalizer_type", "Stock Equalizer").commit();
		driver.clickMenu(main, "Equalizer");
		Intent panel = shadowOf(main).getNextStartedActivity();
		assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
		assertEquals(AudioEffect.CONTENT_TYPE_MUSIC, panel.getIntExtra(AudioEffect.EXTRA_CONTENT_TYPE, -1));
		// The pager's first item is not the equalizer page, so the built-in page was not opened as
		// well.
		assertFalse(((PlayerPagerAdapter) pager.getAdapter()).getItem(0) instanceof EqualizerFragment);
	}

	@Test
	public void soundEffectsPageKeepsBassBoostAndBalance() throws Exception {
		driver.clickMenu(main, "Equalizer");
		// Page 1 of the equalizer pager holds the sound effects. Settling lets the page switch
		// finish before the fragment is read.
		pager.setCurrentItem(1);
		driver.settle();
		SoundEffectsFragment page = (SoundEffectsFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(1);
		SeekBar strength = (SeekBar) page.getView().findViewById(R.id.progress_bassboost);
		// Like the equalizer bands, the strength bar stays disabled until its box is ticked.
		assertFalse(strength.isEnabled());
		page.getView().findViewById(R.id.chbx_equalizer_enablebassboost).performClick();
		driver.settle();
		assertTrue(strength.isEnabled());
		assertTrue(PlaybackController.getInstance().getBassBoost().getEnabled());
		// Progress maps straight to BassBoost strength, whose full scale is 1000, so 500 reads "50
		// %".
		strength.setProgress(500);
		assertEquals(500, PlaybackController.getInstance().getBassBoost().getRoundedStrength());
		assertEquals("50 %", text(page, R.id.tv_soundeffects_bassboost_percent));
		// The left balance progress becomes a 0..1 factor: 40 is stored as 0.4f, and the untouched
		// right side stays 1f.
		page.leftBalanceBar.setProgress(40);
		assertEquals("40 %", text(page, R.id.tv_soundeffect_left_percent));

		driver.clickMenu(main, "Library");
		assertTrue(PlayerSettings.isBassBoostEnabled(main));
		assertEquals(500, PlayerSettings.getBassBoostStrength(main));
		assertEquals(0.4f, PlayerSettings.getSoundBalanceLeft(main), 0.001f);
		assertEquals(1f, PlayerSettings.getSoundBalanceRight(main), 0.001f);

		driver.clickMenu(main, "Equalizer");
		pager.setCurrentItem(1);
		driver.settle();
		page = (SoundEffectsFragment) ((PlayerPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(((CompoundButton) page.getView().findViewById(R.id.chbx_equalizer_enablebassboost)).isChecked());
		assertEquals("50 %", text(page, R.id.tv_soundeffects_bassboost_percent));
		assertEquals(40, page.leftBalanceBar.getProgress());
		assertEquals("40 %", text(page, R.id.tv_soundeffect_left_percent));
	}

	/**
	 * Reads the shown text of a TextView found in the fragment's view by id.
	 */
	private static String text(android.support.v4.app.Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}
}
