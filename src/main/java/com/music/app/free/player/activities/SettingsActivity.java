/*
 * Runs the app's preference screen on top of an inherited settings activity. onCreate removes
 * entries the device cannot use, wires click handlers and may show a rating prompt. onResume fills
 * summaries from the stored values, and onPreferenceClick handles taps by comparing the tapped
 * preference with references captured in onCreate. onSharedPreferenceChanged reacts to each
 * changed key by refreshing summaries, clearing caches or updating the playback controller, and
 * calls setResult(RESULT_OK) for keys the caller must react to. onDestroy cancels the background
 * tasks and releases the scanner.
 */
package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.a.a.a.n;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.activity.AlbumArtActivity;
import com.ixvivio.bpcommon.theme.DarkTheme;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.view.ButtonStyleSetting;
import com.ixvivio.bpcommon.view.CircleDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.ThemeSelector;

/**
 * The activity registers itself as the click listener for most preferences, so onPreferenceClick
 * must tell them apart by reference.
 */
public class SettingsActivity extends com.ixvivio.bpcommon.activity.SettingsActivity2 implements Preference.OnPreferenceClickListener {
	/**
	 * These are filled in onCreate from their keys; a field stays null when its key is not in the
	 * hierarchy.
	 */
	private Preference clearCachePref, folderViewPref, clearLibraryCachePref, downloadSlsPref, blackPlayerExPref, mainTypefacePref, controllerThemePref, aboutPref, viewChangelogPref, manualAlbumCoverPref, releaseMusicControllerPref;
	
	/**
	 * API 14 is the level of ViewConfiguration.hasPermanentMenuKey, which is only called behind
	 * the hasIceCreamSandwich check.
	 */
	@TargetApi(14)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The counter counts openings of this screen, not app launches, and is only written while
		// the new count is 25 or less.
		if(!prefs.getBoolean("settings_shown_rating_dialog", false)){
			// Example: stored 25 gives 26, which is over 25, so the dialog shows and nothing is
			// written. Unless a button listener writes to these keys, every later opening shows
			// the dialog again.
			int appStarts = prefs.getInt("settings_started", 0) + 1;
			
			if(appStarts > 25){			
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Rate BlackPlayer");
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setMessage("If you enjoy using BlackPlayer, please take a moment to rate it.\nThank you for your support!");
				dialog.setPositiveButton("Rate", new RateNowClickListener(this));
				dialog.setNeutralButton("Later", new ResetSettingsStartedListener(this));		
				dialog.setNegativeButton("No thanks", new RatingDialogShownListener(this));
				dialog.show();
			} else {
				// commit writes synchronously, so the new count is stored before the screen is
				// built.
				prefs.edit().putInt("settings_started", appStarts).commit();
			}
		}
		
		
		// Without this registration, onSharedPreferenceChanged below would never run for edits
		// made on this screen.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen iScreen = (PreferenceScreen) findPreference("interface_screen");
		PreferenceCategory uiCategory = (PreferenceCategory) iScreen.findPreference("interface_category");
		if(uiCategory != null){
			// Entries that need a newer platform or a hidden control are removed before the user
			// can see them.
			if(!AppUtils.hasHoneycomb){
				Preference scrollTransition = uiCategory.findPreference("scroll_effect");
				if(scrollTransition != null){
					uiCategory.removePreference(scrollTransition);
				}
			}
			
			// This static flag lives on BaseSlidingActivity; when it is set, the option to replace
			// the next and previous buttons is not offered.
			if(BaseSlidingActivity.hideNextPrevButtons){
				Preference replaceNextPrevButtons = uiCategory.findPreference("show_next_prev_buttons");
				if(replaceNextPrevButtons != null)
					uiCategory.removePreference(replaceNextPrevButtons);
			}
			// Below KitKat (API 19) both the immersive-mode option and the extreme cover quality
			// option are removed.
			if(!AppUtils.hasKitKat){
				Preference flagImmersiveMode = uiCategory.findPreference("immersive_mode");
				if(flagImmersiveMode != null)
					uiCategory.removePreference(flagImmersiveMode);
				Preference flagExtremeCover = uiCategory.findPreference("extreme_cover_quality");
				if(flagExtremeCover != null)
					uiCategory.removePreference(flagExtremeCover);
			}
		}
		

		// A menu-key binding only matters on devices with a hardware menu key, so the entry is
		// dropped on API 14+ devices without one; any exception from the removal is reported and
		// the setup continues.
		if(AppUtils.hasIceCreamSandwich && !ViewConfiguration.get(this).hasPermanentMenuKey()){
			try {
				uiCategory.removePreference(findPreference("menu_binding"));
			} catch (Exception e) {
				AppUtils.reportError();
			}
		}
		
		// Each lookup is null-checked so that a key missing from the XML leaves its field null
		// instead of failing onCreate.
		clearCachePref = (Preference) findPreference("clear_cache");
		if(clearCachePref != null)
			clearCachePref.setOnPreferenceClickListener(this);	
		
		folderViewPref = (Preference) findPreference("folder_view");
		// The listener is only attached when this is a CheckBoxPreference, because
		// onPreferenceClick casts it to one.
		if(folderViewPref != null)
			if(folderViewPref instanceof CheckBoxPreference)
				folderViewPref.setOnPreferenceClickListener(this);	
		
		clearLibraryCachePref = (Preference) findPreference("clear_library_cache");
		if(clearLibraryCachePref != null)
			clearLibraryCachePref.setOnPreferenceClickListener(this);	
		
		downloadSlsPref = (Preference) findPreference("download_sls");
		if(downloadSlsPref != null)
			downloadSlsPref.setOnPreferenceClickListener(this);
		
		blackPlayerExPref = (Preference) findPreference("blackplayer_ex");
		if(blackPlayerExPref != null)
			blackPlayerExPref.setOnPreferenceClickListener(this);	
		
		// scanPreference is an inherited field; it is used again in onResume and when color_accent
		// changes.
		scanPreference = (Preference) findPreference("color_accent_pref");
		scanPreference.setOnPreferenceClickListener(this);
		
		Preference clearAlbumArt = (Preference) findPreference("clear_albumcache");	
		// The album cache and download entries get their own listener objects instead of this
		// activity, so onPreferenceClick never sees them.
		if(clearAlbumArt != null)
			clearAlbumArt.setOnPreferenceClickListener(new ClearThumbnailsPreferenceListener(this));
		
		mainTypefacePref = (Preference) findPreference("main_typeface");
		if(mainTypefacePref != null)
			mainTypefacePref.setOnPreferenceClickListener(this);
		
		controllerThemePref = (Preference) findPreference("controller_theme");
		if(controllerThemePref != null)
			controllerThemePref.setOnPreferenceClickListener(this);	
		
		aboutPref = (Preference) findPreference("about_preference");
		if(aboutPref != null)
			aboutPref.setOnPreferenceClickListener(this);
		
		viewChangelogPref = (Preference) findPreference("view_changelog");
		if(viewChangelogPref != null)
			viewChangelogPref.setOnPreferenceClickListener(this);
		
		Preference artistImagePref = (Preference) findPreference("download_artists");
		if(artistImagePref != null)
			artistImagePref.setOnPreferenceClickListener(new ArtistImageDownloadPreferenceListener(this));
	
		Preference albumArtPref = (Preference) findPreference("download_albums");
		if(albumArtPref != null)
			albumArtPref.setOnPreferenceClickListener(new ImageDownloadClickListener(this));
		
		manualAlbumCoverPref = (Preference) findPreference("manual_albumcover");
		if(manualAlbumCoverPref != null)
			manualAlbumCoverPref.setOnPreferenceClickListener(this);
		
		releaseMusicControllerPref = (Preference) findPreference("release_musiccontroller");
		if(releaseMusicControllerPref != null)
			releaseMusicControllerPref.setOnPreferenceClickListener(this);
		
		// viewModePreference is inherited; its summary is refreshed through updateViewModeSummary
		// when shuffle_button_style changes.
		viewModePreference = (Preference) findPreference("select_shufflestyle");
		if(viewModePreference != null)
			viewModePreference.setOnPreferenceClickListener(this);
		
		SongLibrary.ensureServiceRunning(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Home finishes the activity, but the item is still passed to the superclass below.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Summaries are rebuilt on every resume because the values may have changed while the
		// screen was hidden.
		findPreference("main_typeface").setSummary(TypefaceManager.getTypefaceName(getApplicationContext()));
		
		/* Setup ListPreferences Summaries */
		try {
			ListPreference lp;
			lp = (ListPreference) findPreference("albumlist_type");		
			// findIndexOfValue returns -1 when the stored value is not among the entry values, and
			// the summary is then left as it was. If the stored value is the third entry value,
			// index is 2 and the third entry label becomes the summary.
			int index = lp.findIndexOfValue(PreferenceManager.getDefaultSharedPreferences(this).getString("albumlist_type", "Grid"));
			if(index >= 0)
				lp.setSummary((String) lp.getEntries()[index]);
			
			lp = (ListPreference) findPreference("artistlist_type");		
			index = lp.findIndexOfValue(PreferenceManager.getDefaultSharedPreferences(this).getString("artistlist_type", "Grid"));
			if(index >= 0)
				lp.setSummary((String) lp.getEntries()[index]);
		} catch (IndexOutOfBoundsException e) {
			AppUtils.logException(e);
		}
		findPreference("controller_theme").setSummary(ThemePrefs.loadThemeName(this));
		
		setValueAsSummary("repeat_mode", "Repeat All");
		setValueAsSummary("menu_binding", "Open Search");
		setValueAsSummary("album_art_scaletype", "Fit Center");
		setValueAsSummary("search_button_position", "Action Bar");
		setValueAsSummary("phonecall_behavior", "Pause music, keep music paused after call ends.");		
		setValueAsSummary("mostplayed_number", "5");
		setValueAsSummary("page_header_style", "Bold");
		
		// The third argument is extra text that is shown after a line break under the chosen
		// value.
		setValueAsSummary("scroll_effect", "Small scale", "\n"+getString(R.string.pref_transition_effect_summary));
		
		setValueAsSummary("genre_viewtype", "Big List");
		
		// The icon is only set from API 14 up, which is why the NewApi lint check is suppressed;
		// the summary is set on every version.
		if(AppUtils.hasIceCreamSandwich)
			scanPreference.setIcon(new CircleDrawable(ColorTheme.getAccentColor((Context) this), this));
		
		scanPreference.setSummary(ColorTheme.getAccentName(this));
		
		// super.onResume runs only after all summaries are in place.
		super.onResume();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Branches handled here return true; the logo, accent colour, shuffle style and unknown
		// preferences return whatever the superclass decides.
		boolean result = true;
		if(preference == logoPreference){
			finish();
			result = super.onPreferenceClick(preference);
		} else if(preference == clearCachePref){
			// RESULT_OK tells the caller to reload after caches or display settings change.
			MediaUtils.clearAllCaches();
			setResult(RESULT_OK);
			Toast.makeText(getApplicationContext(), "Caches cleared.\nApp might be unresponsive for a while.", Toast.LENGTH_SHORT).show();
		} else if(preference == folderViewPref){
			((CheckBoxPreference)preference).setChecked(false);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("BlackPlayer EX");
			dialog.setIcon(R.drawable.ic_blackplayer_ex);
			dialog.setMessage(getString(R.string.Buy_Ex) + "\n");
			dialog.setPositiveButton(R.string.Buy_now, new OpenAppPageListener(this));
			dialog.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this));		
			dialog.show();
		} else if(preference == clearLibraryCachePref){
			MediaUtils.clearSoftCaches();
			setResult(RESULT_OK);
			Toast.makeText(getApplicationContext(), "Library caches cleared.", Toast.LENGTH_SHORT).show();
		} else if(preference == downloadSlsPref){
			openMarket("com.example.scrobbler");
		} else if(preference == blackPlayerExPref){
			// The market scheme throws when no store app can handle it, and the same page is then
			// opened through the web URL.
			try {
				Intent in = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.blackplayerex"));
				startActivity(in);
			} catch (Exception e) {
				Intent in = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.blackplayerex"));
				startActivity(in);
			}		
		} else if(preference == mainTypefacePref){
			TypefaceManager.showTypefaceDialog(this);		
		} else if(preference == controllerThemePref){
			ThemeSelector ts = new ThemeSelector();
			ts.createDialog(this).show();
			// The result is set as soon as the dialog opens, before any theme is picked; the
			// chosen theme arrives later through the controller_theme key.
			setResult(RESULT_OK);
		} else if(preference == aboutPref){
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if(preference == viewChangelogPref){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.Changelog);
			// The changelog is a bundled HTML asset; the custom client decides what happens when a
			// link in it is tapped.
			WebView wb = new WebView(this);
			wb.loadUrl("file:///android_asset/Changelog.html");
			wb.setWebViewClient(new LinkOpeningWebViewClient(this));
			dialog.setView(wb);
			dialog.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
			dialog.show();
		} else if(preference == manualAlbumCoverPref){
			Intent intent = new Intent(this, AlbumArtActivity.class);
			startActivity(intent);
			setResult(RESULT_OK);
		} else if(preference == releaseMusicControllerPref){
			// This resets the shared player instance, so playback stops even if another screen
			// started it.
			PlaybackController.getInstance().stopAndRelease();			
			Toast.makeText(this, "Music Player has been reset", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
		} else if(preference == scanPreference){
			// The picked colour arrives through the color_accent key, which then refreshes this
			// preference's icon and summary.
			ColorTheme.showColorPicker(this);
			result = super.onPreferenceClick(preference);
		} else if(preference == viewModePreference){
			new ButtonStyleSetting().show(this);
			result = super.onPreferenceClick(preference);
		} else {
			result = super.onPreferenceClick(preference);
		}
		return result;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Keys are tested in order and only the first match runs.
			if(key.equals("albumlist_type")){
				ListPreference lp = (ListPreference) findPreference(key);
				// The default is the key name itself; if it matches no entry value, the index is
				// -1 and the summary stays unchanged.
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				setResult(RESULT_OK);		
			} else if(key.equals("color_accent")){
				if(AppUtils.hasIceCreamSandwich)
					scanPreference.setIcon(new CircleDrawable(ColorTheme.getAccentColor((Context) this), this));
				
				scanPreference.setSummary(ColorTheme.getAccentName(this));
			} else if(key.equals("scroll_effect")){
				setValueAsSummary("scroll_effect", "Small scale", "\n"+getString(R.string.pref_transition_effect_summary));
				try {
					// Any exception from this call is swallowed, so it cannot stop the setResult
					// that follows.
					n.b().a("Preference Free", "Scroll Effect changed", sharedPreferences.getString("scroll_effect", "Small scale"), 1L);
				} catch (Exception e) {}				
				setResult(RESULT_OK);
			} else if(key.equals("artistlist_type")){
				ListPreference lp = (ListPreference) findPreference(key);
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				
				// Evicting the memory cache makes artist images load again in the new layout.
				if(ImageLoader.memoryCache != null)
					ImageLoader.memoryCache.evictAll();
				setResult(RESULT_OK);
			} else if(key.equals("main_typeface")){				
				findPreference("main_typeface").setSummary(TypefaceManager.getTypefaceName(getApplicationContext()));
				// The cached typefaces are cleared so screens built later use the new font.
				TypefaceManager.clearCache();
				setResult(RESULT_OK);
			} else if(key.equals("menu_binding")){
				ListPreference lp = (ListPreference) findPreference(key);
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
			} else if(key.equals("album_art_scaletype")){
				ListPreference lp = (ListPreference) findPreference(key);
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				
				setResult(RESULT_OK);
			} else if(key.equals("nowplaying_as_popup")
					|| key.equals("album_pager")
					|| key.equals("gapless_crossfade_row")
					|| key.equals("show_sleep_timer")
					|| key.equals("scroll_effect")
					|| key.equals("show_next_prev_buttons")
					|| key.equals("slidingmenu_mostplayed")
					|| key.equals("chbx_showfavorites")
					|| key.equals("slidingmenu_playlist")
					|| key.equals("track_music")
					|| key.equals("show_bookmark_page")
					|| key.equals("hide_duration")){
				// Set result
				setResult(RESULT_OK);
			} else if(key.equals("text_animation")){
				ListPreference lp = (ListPreference) findPreference(key);
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				setResult(RESULT_OK);
			} else if(key.equals("search_button_position")
					|| key.equals("genre_viewtype")
					|| key.equals("queue_model")
					|| key.equals("phonecall_behavior")
					|| key.equals("mostplayed_number")	
					|| key.equals("page_header_style")){
				ListPreference lp = (ListPreference) findPreference(key);
				int index = lp.findIndexOfValue(sharedPreferences.getString(key, key));
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				
				setResult(RESULT_OK);
			} else if(key.equals("repeat_mode")){
				ListPreference lp = (ListPreference) findPreference(key);
				String playType = sharedPreferences.getString(key, key);
				int index = lp.findIndexOfValue(playType);
				if(index >= 0)
					lp.setSummary((String) lp.getEntries()[index]);
				
				// "Repeat All" sets mode 1 and "Repeat One" sets mode 2; any other value updates
				// only the summary and leaves the controller unchanged. This branch never calls
				// setResult.
				if(playType.equals("Repeat All")){
					PlaybackController.getInstance().setRepeatMode(1);
				} else if(playType.equals("Repeat One")){
					PlaybackController.getInstance().setRepeatMode(2);
				} 
				
			} else if(key.equals("gapless_playback")){
				// The value is read from the preference object, not from sharedPreferences; the
				// wake lock mode is set after the gapless flag is applied.
				CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
				PlaybackController.getInstance().setGapless(cbp.isChecked());
				PlaybackController.getInstance().setWakeLockMode(getApplicationContext());
			} else if(key.equals("controller_theme")){
				Preference themePref = findPreference("controller_theme");
				String theme = ThemePrefs.loadThemeName(this);
				themePref.setSummary(theme);
				
				// Both theme singletons drop their caches so the next drawing uses the newly
				// chosen theme.
				DarkTheme.getInstance().clearCache();
				FuturisticTheme.getInstance().clearCache();
				try {
					n.b().a("Preference Free", "Theme changed", theme, 1L);
				} catch (Exception e) {}
			} else if(key.equals("immersive_mode")){
				UiPreferences.refreshImmersiveMode(this);
			} else if(key.equals("hide_unknown_artist")
					|| key.equals("show_all_audio")
					|| key.equals("merge_albums")
					|| key.equals("hide_short_tracks")){
				MediaUtils.clearSoftCaches();
				setResult(RESULT_OK);
			} else if(key.equals("auto_open_nowplaying")){
				// Clearing this flag makes the setting be read again the next time it is needed.
				AppUtils.autoOpenNowPlayingLoaded = false;
			} else if(key.equals("enable_crossfading")){
				// The warning only appears when crossfading is turned on, not when it is turned
				// off.
				if(PlayerSettings.isCrossfadingEnabled(this)){
					AppUtils.showCrossfadeWarning(this);
				}
			} else if(key.equals("shuffle_button_style")){
				updateViewModeSummary();
			} else {
				// Any other key listed in VISIBLE_PREF_KEYS still marks the result so the caller
				// refreshes.
				if(AppUtils.arrayContains(VISIBLE_PREF_KEYS, key)){
					setResult(RESULT_OK);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// The key is put into the logged message so the log shows which preference's entries
			// ran out.
			AppUtils.logException(new IndexOutOfBoundsException(key + " reached index"));
		}
		
		// The superclass runs after this class's handling for every key, unless an exception other
		// than IndexOutOfBoundsException escapes.
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}
	
	/** Stops the album cover download, which shares progressDialog with the artist download. */
	final void cancelDownloadTask() {
		if(imageDownloadTask != null)
			imageDownloadTask.cancel(false);
	}

	/** Drops artist images held in memory and past misses, so lists load the new images. */
	final void notifyArtistImagesChanged() {
		if(ImageLoader.memoryCache != null)
			ImageLoader.memoryCache.evictAll();
		// Clearing the failed keys lets images that could not be found before be tried again.
		ImageLoader.failedKeys.clear();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// This call is paired with the one in onStop; its exceptions are ignored so the screen
			// still starts.
			n.a().a(this);
		} catch (Exception e) {}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			n.a().b(this);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		// Each task or scanner exists only after it has been started, hence the null checks; all
		// of them are stopped before super.onDestroy.
		if(imageDownloadTask != null)
			imageDownloadTask.cancel(false);
		if(downloadTask != null)
			downloadTask.cancel(false);
		if(musicScanner != null)
			musicScanner.release();
		super.onDestroy();
	}
}
