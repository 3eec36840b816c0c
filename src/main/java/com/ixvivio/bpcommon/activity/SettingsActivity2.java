/*
 * Settings screen built from the player preference XML. In onCreate it themes the window, inflates
 * the preferences and wires each action preference to a click handler. Confirmations go to small
 * listener classes that share this activity, and scanning uses the musicScanner field. Preference
 * changes refresh summaries and restyle the window. The result starts as CANCELED and becomes OK
 * only when something that callers must reload has changed.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;

import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.storage.CleanManager;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaScanHelper;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.BackgroundPreference;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.HeaderPreference;
import com.ixvivio.bpcommon.view.PreviousTrackModePreference;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public abstract class SettingsActivity2 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener{
    public AsyncTask downloadTask;
    public AsyncTask imageDownloadTask;
    /**
     * The helper for the current media scan. ScanClickListener replaces it, and its cancel and
     * progress callbacks release it.
     */
    public MediaScanHelper musicScanner;

    public HeaderPreference logoPreference;
    
    public Preference scanPreference;
    
    protected Preference cleanerPreference;
    protected Preference clearHistoryPreference;
    protected Preference backgroundPreference;
    protected Preference previousTrackPreference;
    public Preference viewModePreference;
    private Preference deleteArtistsPreference;
	private Preference sdCardPreference;
	
    protected CleanManager imageCache;
    public ProgressDialog progressDialog;
    public ProgressDialog scanDialog;
    protected int screenDensity;
	
    public final static String[] VISIBLE_PREF_KEYS = {
            "show_volume_controls",
            "color_nowplaying",
            "folder_view_flat",
            "nowplaying_gestures",
            "show_album_title",
            "color_main_window",
            "show_exit_button",
            "metadata_onlywifi",
            "enable_metadata",
            "slideUp",
            "album_pager_animate",
            "show_duration",
    };

    /**
     * List preferences whose summary shows the selected entry; they are refreshed in onCreate and
     * when their value changes.
     */
    protected final static String[] SUMMARY_PREF_KEYS = {
        "audio_focus_level",
        "notification_text_color",
        "notification_background",
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The window color is applied both before and after super.onCreate; the later pass also
    	// colors the status bar on API 21 and up.
    	if(!UiPreferences.isTransparentWindows(this)){
    		getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
    	}
    	ColorTheme.applySettingsTheme(this);
    	
        super.onCreate(savedInstanceState);
        
        // Only history clearing, a scan that finds files, or a background change turn this into
        // OK.
        setResult(RESULT_CANCELED);
        
        if(!UiPreferences.isTransparentWindows(this)){
        	getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
        	if(Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(ViewThemeUtils.getActionBarColor(this));
        }
        
        screenDensity = getResources().getDisplayMetrics().densityDpi;        

        // If inflation fails, the method returns at once, before any findPreference lookup runs
        // against a missing hierarchy.
        try {
			addPreferencesFromResource(R.xml.preference_player);
		} catch (Throwable t) {
			AppUtils.logException(t);
			AppUtils.showToast(this, "Failed to Start Settings! \n" + t.toString());
			finish();
			return;
		}
        getListView().setDivider(null);
        
        if(!UiPreferences.isTransparentWindows(this)){
        	getListView().setPadding(0, 0, 0, 0);
        }
        // Header click listeners must be set after this call, because applyToGroup gives
        // HeaderPreferences directly inside a screen a PreferenceDismissListener.
        applyToGroup(getPreferenceScreen(),UiPreferences.isTransparentWindows(this),false);
        
        // The cast and listener call require a HeaderPreference with key "logo" in the XML.
        logoPreference = (HeaderPreference)findPreference("logo");
        logoPreference.setOnPreferenceClickListener(this);
        
        cleanerPreference = findPreference("start_cleaner");
        if(cleanerPreference != null) 
            cleanerPreference.setOnPreferenceClickListener(this);
        
        clearHistoryPreference = findPreference("clear_track_history");
        if(clearHistoryPreference != null) 
            clearHistoryPreference.setOnPreferenceClickListener(this);
        
        previousTrackPreference = findPreference("previous_track_selector");
        if (previousTrackPreference != null){
        	previousTrackPreference.setOnPreferenceClickListener(this);
        	updatePreviousTrackSummary();
        }
        
        backgroundPreference = findPreference("select_background");
        if (backgroundPreference != null){
        	backgroundPreference.setOnPreferenceClickListener(this);
        	updateBackgroundSummary();
        }

        deleteArtistsPreference = findPreference("delete_artists");
        if (deleteArtistsPreference != null){
        	deleteArtistsPreference.setOnPreferenceClickListener(this);
		}
        
        // Set summaries for the list preferences.
        for(String key : SUMMARY_PREF_KEYS) {
            updateListSummary(key);
        }

        sdCardPreference = findPreference("sd_card_select");
        if(sdCardPreference != null){
        	// Below Lollipop the SD-card option is removed from the advanced category. Otherwise
        	// clicking it opens the folder picker, whose result comes back as request 423.
        	if(!AppUtils.hasLollipop){
        		PreferenceGroup cat = (PreferenceGroup) findPreference("category_advanced");
        		if(cat != null){
        			cat.removePreference(sdCardPreference);
        		}
        	} else{
        		sdCardPreference.setOnPreferenceClickListener(this);
        	}
        }
        
        Preference aboutPref = findPreference("about_preference");
        if(aboutPref != null){
            aboutPref.setSummary(getString(R.string.version_blackplayer, "2.19"));
        }

        Preference scanMusicPref = findPreference("scan_for_music");
        if(scanMusicPref != null){
        	// Scanning has its own listener and does not go through onPreferenceClick.
        	scanMusicPref.setOnPreferenceClickListener(new ScanClickListener(this));
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, so changes made in other screens show up when the user comes
        // back.
        updateViewModeSummary();

        PlaybackService.appInForeground = true;
        SongLibrary.ensureServiceRunning(this);

        PlaybackController.getInstance().notifyShuffleChanged(true);
        
        super.onResume();
    }
    
    @Override
    public boolean onPreferenceClick(final Preference p) {
        boolean result = false;
        
        if (p == clearHistoryPreference) {
            result = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.clear_history_question);
            builder.setPositiveButton(android.R.string.ok, new ClearHistoryListener(this)); 
            builder.setNegativeButton(android.R.string.cancel, new DismissListener(this)); 
            builder.show();

		} else if(p == deleteArtistsPreference){
			final AlertDialog.Builder b = new AlertDialog.Builder(this);
			String frag = getString(R.string.pref_artist_image_delete_confirm);
			b.setMessage(frag);
			b.setTitle(R.string.Confirm);
			b.setPositiveButton(android.R.string.yes, new ClearImageCacheListener(this));
			b.setNegativeButton(android.R.string.no, new DismissListener2(this));
			b.create().show();
			
		} else if (backgroundPreference != null && p == backgroundPreference) {
			// Select background / color ui
			BackgroundPreference pref = new BackgroundPreference();
        	pref.show(this);
			
        } else if(p == cleanerPreference) {
        	// Start cleaner
        	AlertDialog.Builder b = new AlertDialog.Builder(this);
        	b.setIcon(R.drawable.ic_action_trash);
        	b.setCancelable(true);
        	b.setTitle(R.string.pref_clean_images);
        	b.setNegativeButton(android.R.string.cancel, null);
        	
        	final CheckBox removePrev = new CheckBox(this);
        	removePrev.setText(R.string.imagecleaner_remove_previous);
        	// The checkbox starts from the saved "cleaner_remove_prev" flag (false if unset) and
        	// is passed to the start button's listener.
        	removePrev.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cleaner_remove_prev", false));
        	b.setPositiveButton(R.string.Start, new CleanerOptionListener(this,removePrev));
        	
        	AlertDialog dialog = b.create();
        	// The checkbox is inset by 18 dp on the left, top and right, with no bottom padding.
        	int padding = AppUtils.dpToPixels(18, this);
        	dialog.setView(removePrev, padding, padding, padding, 0);
        	dialog.show();
        } else if(p == previousTrackPreference) {
			PreviousTrackModePreference pref = new PreviousTrackModePreference();
        	pref.show(this);
        } else if(sdCardPreference == p){
        	NavigationUtils.selectSdCardFolder(this);
		}
        return result;
    }

    private void updateBackgroundSummary(){
    	if(backgroundPreference != null){
			// Adaptive background takes precedence over color UI; if neither is set, the summary
			// reads black.
			if(UiPreferences.isAdaptiveBackground(this)){
				backgroundPreference.setSummary("Adaptive UI");
			}else if(UiPreferences.isColorUi(this)){
    			backgroundPreference.setSummary("Color UI");
    		} else{
    			backgroundPreference.setSummary(R.string.black);
    		}
    	}
    }
    
    private void updatePreviousTrackSummary(){
    	if(previousTrackPreference != null){
    		int prevTrackMode = PlayerSettings.getPreviousTrackMode(this);
    		// Mode 1 shows the classic label; any other stored value shows the fast label.
    		if(prevTrackMode == 1){
    			previousTrackPreference.setSummary(R.string.previous_track_mode_classic);
    		}else{
    			previousTrackPreference.setSummary(R.string.previous_track_mode_fast);
    		}
    	}
    }
    
    /**
     * Updates the Summary for preference id.
     * Only use on ListPreference types.
     * @param prefKey : preference id.
     * @param defValue : value used when none is stored.
     */
    public final void setValueAsSummary(String prefKey, String defValue){
    	// Same as the three-argument form with no suffix.
    	setValueAsSummary(prefKey,defValue,"");
    }
    
    private void updateListSummary(String key){
        try { 
            // A key that isn't a ListPreference throws on the cast, and the error is caught and
            // logged. A list with no stored value gets a null summary.
            ListPreference listPref = (ListPreference) findPreference(key); 
            if (listPref != null) { 
                listPref.setSummary(listPref.getEntry()); 
            } 
        } catch (Throwable t) { 
            AppUtils.logException(t); 
        } 
    }

    @Override
    protected void onDestroy() {
        // Cancels any running image-cache task before the activity goes away.
        if(imageCache != null) {
            imageCache.cancelTask();
            imageCache = null;
        }
        
        Crouton.cancelAllCroutons();
        
        super.onDestroy();
    }

    /**
     * Walks the preference tree recursively. Each PreferenceScreen gets a
     * PreferenceScreenClickListener unless windows are transparent. Non-group HeaderPreferences
     * directly inside a screen get a PreferenceDismissListener, and nested groups are recursed
     * into instead. The reload flag is only passed down.
     */
    private void applyToGroup(PreferenceGroup group, boolean transparent, boolean reload){
		boolean screen = group instanceof PreferenceScreen;
    	if(group != null){
    		if(group instanceof PreferenceScreen && !transparent){
    			group.setOnPreferenceClickListener(new PreferenceScreenClickListener(this,group,transparent));
    		}
    		for(int i = 0; i < group.getPreferenceCount(); i++){
    			Preference p = group.getPreference(i);
    			if(p != null){
    				if(p instanceof PreferenceGroup){
    					applyToGroup((PreferenceGroup) p,transparent,reload);
    				}else if(screen){
    					if(p instanceof HeaderPreference){
    						p.setOnPreferenceClickListener(new PreferenceDismissListener(this, group));
    					}
    				}
    			}
    		}
    	}
	}

    public final void setValueAsSummary(String prefKey, String defValue, String additional){
        ListPreference lp = (ListPreference) findPreference(prefKey);
        if(lp != null) {
        	try {
        		// findIndexOfValue returns -1 when the stored value is not one of the entry
        		// values; that case falls back to showing defValue.
        		int prefValueIndex = lp.findIndexOfValue(PreferenceManager.getDefaultSharedPreferences(this)
                        .getString(prefKey, defValue));
            	if(prefValueIndex >= 0){
                    // For example, with values ["1","2"], entries ["Low","High"], stored "2" and
                    // additional " %", the summary becomes "High %".
                    lp.setSummary((String)lp.getEntries()[prefValueIndex] + additional);
                }else{
                    lp.setSummary(defValue + additional);
                }
			} catch (ArrayIndexOutOfBoundsException t) {
				AppUtils.logException(
						new IndexOutOfBoundsException(prefKey + " reached outside index"));
			}
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
    	// A background mode change marks the result OK so the caller restyles.
    	if(key.equals("color_ui") 
    			|| key.equals("adaptive_background")){
    		updateBackgroundSummary();
    		setResult(RESULT_OK);
    	} else if(AppUtils.arrayContains(SUMMARY_PREF_KEYS, key)) {
            updateListSummary(key);
        } else if(key.equals("previous_track_mode")) {
        	updatePreviousTrackSummary();
        } else if(key.equals("color_window")
        		|| key.equals("color_actionbar")) {
        	// Window or action-bar color changes restyle both header preferences and the theming
        	// sub-screen. On non-transparent windows they also repaint the window and status bar.
        	if(logoPreference != null){
        		logoPreference.applyHeaderStyle();
        	}
        	
        	HeaderPreference setBackgroundPref = (HeaderPreference) findPreference("setBackground");
        	if(setBackgroundPref != null){
        		setBackgroundPref.applyHeaderStyle();
        	}

        	applyListBackground((PreferenceScreen) findPreference("category_theming"),
        			UiPreferences.isTransparentWindows(this));
        	
        	if(!UiPreferences.isTransparentWindows(this)){
        		getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
        		if(Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(ViewThemeUtils.getActionBarColor(this));
        	}
        	
        } else if(key.equals("transparent_windows")){
        	if(UiPreferences.isTransparentWindows(this)){
        		getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        		if(Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Color.BLACK);
        	} else{
        		getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
        		if(Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(ViewThemeUtils.getActionBarColor(this));
        	}
        	
        	// Re-runs the tree setup with the new transparency. The logo listener is set again
        	// afterwards, because this pass can replace it with a dismiss listener.
        	applyToGroup(getPreferenceScreen(),UiPreferences.isTransparentWindows(this),true);
        	if(logoPreference != null){
        		logoPreference.applyHeaderStyle();
                logoPreference.setOnPreferenceClickListener(this);
        	}
        	
        }
    }
    
    @SuppressLint("NewApi")
	public final void updateViewModeSummary(){
    	if(viewModePreference != null){
        	// Shuffle style 2 shows the new label and any other value the old one; the icon is set
        	// only on Ice Cream Sandwich and later.
        	if(DefaultImages.getShuffleStyle(this) == 2){
        		viewModePreference.setSummary(R.string.pref_new);
        	}else{
        		viewModePreference.setSummary(R.string.pref_old);
        	}
        	if(AppUtils.hasIceCreamSandwich){
    			viewModePreference.setIcon(DefaultImages.getShuffleIconRes(this));
        	}
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PreferenceActivity does not inherit from ReloadableActivity, so the SD-card tree result
		// handling is repeated here.
		if(AppUtils.hasKitKat && resultCode == RESULT_OK && requestCode == 423){
			Uri treeUri = data.getData();
			TagEditorDialog.saveUriPreference(this, "sd_card_uri", treeUri);
			
			final int takeFlags = data.getFlags()
		            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
		            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
			AppUtils.showLongToastResource(this, R.string.sd_card_set);
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected final void applyListBackground(PreferenceScreen preferenceScreen, boolean transparent) {
        try {
            // A nested PreferenceScreen shows its own dialog, and it can only be restyled while
            // that dialog exists.
            if(preferenceScreen != null && preferenceScreen.getDialog() != null) {
                View listView = preferenceScreen.getDialog().findViewById(android.R.id.list);
                if(listView != null) {
                    listView.setPadding(0, 0, 0, 0);
                    listView.setBackgroundColor(ViewThemeUtils.getWindowColor(this));
                }
                if(!transparent && Build.VERSION.SDK_INT >= 21){
                	preferenceScreen.getDialog().getWindow().setStatusBarColor(ViewThemeUtils.getActionBarColor(getApplicationContext()));
                }
            }
        } catch(Throwable t) {
            AppUtils.logException(t);
        }
    }
	
	/**
	 * First tries the store app's market: link. If starting it throws, for example when no app
	 * handles that scheme, it opens the web store page. If that also fails, it shows a toast.
	 */
	public final void openMarket(String packageNameMarket){
		try { 
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageNameMarket));            
			startActivity(intent); 
		} catch (Exception e) {
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageNameMarket));          
				startActivity(intent);
			}catch(Exception er){
				AppUtils.showToast(this, "No internet browser found.");
			}
		}
	}
}
