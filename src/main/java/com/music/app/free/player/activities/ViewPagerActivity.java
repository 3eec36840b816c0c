/*
 * Drives the player's main screen: an action bar with a sliding tab strip and an optional search
 * button, a ViewPager whose fragments are rebuilt by refreshPage for one of three page sets (17,
 * 25 or 19), and a mini player bar that sits inside the sliding panel. Other page numbers given to
 * refreshPage open the panel, search, settings or the About screen, or close the activity, instead
 * of swapping fragments. The player reports changes through onPlayerStateChanged, which routes to
 * updateMusicState; that method redraws the title and artwork only when lastTrackId or lastAlbumId
 * differ. onPageSelected records the chosen tab of each page set, and refreshPage restores it.
 * reloadUI re-reads the theme and colours, resets those change markers and rebuilds the current
 * page set.
 */
package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.activity.PanelClickListener;
import com.ixvivio.bpcommon.activity.PlayerPagerAdapter;
import com.ixvivio.bpcommon.browse.AlbumListFragment;
import com.ixvivio.bpcommon.browse.AlbumsFragment;
import com.ixvivio.bpcommon.browse.BookmarkFragment;
import com.ixvivio.bpcommon.browse.EqualizerFragment;
import com.ixvivio.bpcommon.browse.FavoritesFragment;
import com.ixvivio.bpcommon.browse.PlaylistsFragment;
import com.ixvivio.bpcommon.browse.RecentlyAddedFragment;
import com.ixvivio.bpcommon.browse.RecentlyPlayedFragment;
import com.ixvivio.bpcommon.browse.SoundEffectsFragment;
import com.ixvivio.bpcommon.browse.TopSongsFragment;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.ControllerThemeBase;
import com.ixvivio.bpcommon.theme.DarkTheme;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.theme.StockTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.HeaderClickListener;
import com.ixvivio.bpcommon.view.SlidingTabView;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.AlbumGridFragment;
import com.music.app.free.player.genre.AlbumGridFragment2;
import com.music.app.free.player.genre.MusicControllerFragment;
import com.music.app.free.player.genre.PlayQueueFragment;
import com.music.app.free.player.genre.SongListFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewPagerActivity extends
        BaseSlidingActivity implements OnPageChangeListener,
        View.OnClickListener, View.OnTouchListener, PlayerStateListener, HeaderClickListener {

	/** Theme of the mini player, reloaded with the UI. */
	private ControllerThemeBase theme;
	/**
	 * Colour read once in onCreate, used for the action bar background and, when the window is not
	 * themed, the window background.
	 */
	private int actionBarColor;
	/** 6 dp in pixels: the unit of the mini player's button padding. */
	private int spacing;
	private SlidingTabView slidingTabView;
	private ViewGroup miniController;
	private SongTextView miniSongView;
	private ImageView artistHeaderImage;
	private ImageView dividerImage;
	/**
	 * These hold either the theme's "Drawable" variants (next/prev shown) or its "Icon" variants
	 * (next/prev hidden or missing); updateMusicState, onClick and type 2 state messages put one
	 * of them on the play button.
	 */
	private Drawable playIcon, pauseIcon;
	/**
	 * Compared by identity in updateMusicState: AlbumArt returning this same object means the
	 * album had no artwork.
	 */
	private BitmapWrapperDrawable defaultArtDrawable;
	/** Play history is on: the playlists page set also shows most and recently played. */
	private boolean trackMusic;
	/** -1 until a track is shown, so the first update always sets title and art. */
	private int lastTrackId = -1, lastAlbumId = -1;
	/**
	 * Only read and reset here: if a type 1 player message arrives less than 1400 ms after this
	 * time, the now-playing panel opens.
	 */
	private long lastBackPressTime;
	/**
	 * refreshPage sets this to 17 on every page-set change, so Back from page 25 or 19 leads to
	 * page 17.
	 */
	private int previousPage;
	/** The tab last selected in each page set (17, 25, 19). */
	private int mainPageIndex, playlistPageIndex, equalizerPageIndex;

    @Override
    public void onStart() {
        super.onStart();
		try {
			// Any exception from this call is swallowed so that onStart always finishes.
			com.google.a.a.a.n.a().a(this);
		} catch (Exception e) {
		}
    }
    
    @Override
    public void onStop() {
        super.onStop();
        try {
			// Any exception from this call is swallowed, as in onStart.
			com.google.a.a.a.n.a().b(this);
        } catch (Exception e) {
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Init crash reporting
        Fabric.with(this, new Crashlytics());
		
        // Only done when the controller already has a queue.
        if(PlaybackController.getInstance().hasQueue())
            Track.localizeShuffle(this);
        
        // Runs before any of the UiPreferences reads below.
        UiPreferences.ensurePrefs(this);
        
        actionBarColor = ViewThemeUtils.getActionBarColor(this);
    	// action bar layout
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout actionBar = (LinearLayout) findViewById(R.id.action_bar_main);
		if (actionBar != null) {
				// Built before the tab strip because the centred strip's left padding depends on
				// whether the button exists.
				ImageView searchBtn = null;
	            if(UiPreferences.isSearchButtonInActionBar(this)) { // show search button
	            	searchBtn = new ImageView(this);
	    			searchBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    			searchBtn.setBackgroundResource(R.drawable.selector_bluebutton);
	    			searchBtn.setImageResource(R.drawable.ic_action_search_l);
	    			searchBtn.setOnClickListener(new PanelClickListener(this));
	            }
			
			int textViewLeftPaddingInPixels;
			// Centred tabs need both platform support and the "centered_tabs" preference (off by
			// default).
			if (AppUtils.centeredTabsSupported
					&& PreferenceManager.getDefaultSharedPreferences(this)
							.getBoolean("centered_tabs", false)) {
				slidingTabView = (SlidingTabView) inflater.inflate(
						R.layout.actionbar_centerslidingtextview, null);
				// The search button is added on the right with a width of one action bar height;
				// the same left padding keeps the centred titles in the middle. Without the button
				// the padding is 0.
				textViewLeftPaddingInPixels = searchBtn != null? (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material) : 0;
			} else {
				textViewLeftPaddingInPixels = AppUtils.dpToPixels(10, this);
				slidingTabView = (SlidingTabView) inflater.inflate(
						R.layout.actionbar_slidingtextview, null);
			}

			// Width 0 with weight 1 lets the strip take whatever width the search button leaves.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
			
			actionBar.addView(slidingTabView, params);
			slidingTabView.setPadding(textViewLeftPaddingInPixels, 0, 0, 0);
						
            if(searchBtn != null) {
				actionBar.addView(
						searchBtn,
						new LinearLayout.LayoutParams(
								(int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material),
								LinearLayout.LayoutParams.MATCH_PARENT));
            }
            
            // With elevation support the bar gets its colour and an 8 dp shadow; without it the
            // bar background is cleared.
            if(AppUtils.supportsElevation) {// ActionBar background
            	actionBar.setBackgroundColor(actionBarColor);
            	actionBar.setElevation(AppUtils.dpToPixelsFloat(8.0F, this));
            } else {
				actionBar.setBackgroundDrawable(null);
            }
		}
        
        if(!AppUtils.useThemedWindowBackground)
            getWindow().setBackgroundDrawable(new ColorDrawable(actionBarColor));
        
        // Remember whether fullscreen mode is enabled
        if(UiPreferences.isImmersiveMode(this))
        	UiPreferences.immersiveMode = true;
        else
        	UiPreferences.immersiveMode = false;
        
        theme = ThemePrefs.getTheme(this);
        int accentColor = ColorTheme.getAccentColor((Context) this);
        
        // normalColor and pressedColor belong to the base class, which uses them for the mini
        // player's normal and pressed look.
        normalColor = theme.getBackgroundColor();
        pressedColor = theme.getHighlightColor(accentColor);
        Typeface typeFace = TypefaceManager.getLightTypeface(this);
        Typeface typeFaceSong = TypefaceManager.getRegularTypeface(this);
        
        
        // The strip reports taps to onHeaderClick; the base class also holds it as its header
        // view.
        slidingTabView.setOnHeaderClickListener(this);
        headerView = slidingTabView;

        // One adapter is reused for every page set; refreshPage swaps its fragment list.
        pagerAdapter = new PlayerPagerAdapter(getSupportFragmentManager());
        
        miniController = (ViewGroup) findViewById(R.id.layout_minicontroller);
        miniController.setOnClickListener(this);
        // The base class colours, presses and tints the mini player as its content container.
        contentContainer = miniController;
        miniController.setBackgroundColor(normalColor);

        trackMusic = UiPreferences.isTrackMusic(this);
        dividerImage = (ImageView) findViewById(R.id.img_viewpager_divider);
        
        // Light themes hide the divider; dark themes get a horizontal gradient with the accent
        // colour in the middle.
        if (!theme.isDark()) {
			dividerImage.setVisibility(View.GONE);
		}
        else {
      
        
        int[] colors = new int[] {
        		0xFF0A0A0A,
        		accentColor, 
        		0xFF0A0A0A};

        dividerImage.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        }
        
        // First launch only: the menu is shown after 450 ms, and the launch is marked so this
        // block does not run again.
        if(UiPreferences.isFirstLaunch(this)) {
			new Handler().postDelayed(new ShowMenuRunnable(this), 450L);
			MusicService.wasInForeground = true;
			UiPreferences.markFirstStarted(this);
        }

        // Example: at density 3, spacing is 18 px and halfSpacing is 9 px (integer division rounds
        // down odd values).
        spacing = AppUtils.dpToPixels(6, this);
        // iconSize is a base-class field; here it takes the same 6 dp value.
        iconSize = spacing;
        final int halfSpacing = spacing/2;
        
        /** set up viewpager **/
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        
        /** set up mini controller **/
        artistHeaderImage = (ImageView) findViewById(R.id.img_artistbio_artistheader);
        // artImage and songTitleView are the base class's references to the mini player's artwork
        // and title.
        artImage = artistHeaderImage;
        miniSongView = (SongTextView) findViewById(R.id.tv_miniplayer_songview);
        songTitleView = miniSongView;
        // Title white, artist grey; high-density screens use the light typeface for the second
        // line.
        miniSongView.setColors(0xFFFFFFFF, 0xFFAAAAAA);
        if(getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH)
        	miniSongView.setTypefaces(typeFaceSong, typeFace);
        else
            miniSongView.setTypefaces(typeFaceSong, typeFaceSong);

        // A saved page other than 17 is reused directly. When 17 is saved, an Integer kept from
        // the last configuration change overrides it; otherwise currentPage keeps its current
        // value.
        if(savedInstanceState != null) {
            int pageNumber = savedInstanceState.getInt("currentPage", 17);
            if(pageNumber != 17) {
            	currentPage = pageNumber;
            	refreshPage(currentPage);
            } else {
	        	Object lastCaller = getLastNonConfigurationInstance();
	        	if(lastCaller != null && lastCaller instanceof Integer)
	            	currentPage = (Integer) lastCaller;
	        	refreshPage(currentPage);
            }
        } else {
        	// A fresh start always opens the main page set.
        	currentPage = 17;
            refreshPage(currentPage);
        }

        /** set up control buttons**/
        playButton = (ImageView) findViewById(R.id.btn_miniplayer_play);
        prevButton = (ImageView) findViewById(R.id.btn_miniplayer_prev);
        nextButton = (ImageView) findViewById(R.id.btn_miniplayer_next);
        playButton.setOnClickListener(this);
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        prevButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Stock phone example with spacing 18: padding (int)(18 * 1.9) = 34 px on every side.
        // Stock tablet: 9 + 36 = 45 px horizontally and 8 dp vertically.
        if(theme instanceof StockTheme) {
    		if(BaseSlidingActivity.tabletLayout) {
        		int paddingVal = AppUtils.dpToPixels(8, this);
    			playButton.setPadding(halfSpacing + (2 * spacing), paddingVal, halfSpacing + (2 * spacing), paddingVal);
    		} else {
    			int padding = (int) (spacing * 1.9f);
    			playButton.setPadding(padding, padding, padding, padding);
    		}
        }
        else if(theme instanceof FuturisticTheme) {
    		// Futuristic phone example with spacing 18: (int)(18 * 2.6) = 46 px; tablets use 9 +
    		// 36 = 45 px on every side.
    		if(BaseSlidingActivity.tabletLayout) {
    			playButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
    		} else {
    			int padding = (int) (spacing * 2.6f);
    			playButton.setPadding(padding, padding, padding, padding);
    		}
        }
        else if(theme instanceof DarkTheme) {
            setDarkPadding();	
        }
        else if(theme instanceof MaterialTheme) {
            setMaterialButtonsPadding(spacing, tabletLayout);
        }
        
		// The layout's own visibility of the next button picks the mode: if not INVISIBLE, the
		// buttons are always wired; if INVISIBLE, the user preference decides.
		if(prevButton != null && nextButton != null) {
				hideNextPrevButtons = nextButton.getVisibility() != View.INVISIBLE;
				if(nextButton.getVisibility() != View.INVISIBLE) {
				prevButton.setImageDrawable(theme.getPreviousIcon(this));
				prevButton.setOnClickListener(this);
				nextButton.setImageDrawable(theme.getNextIcon(this));
				nextButton.setOnClickListener(this);
				pauseIcon = theme.getPauseDrawable(this);
				playIcon = theme.getPlayDrawable(this);

        		// Stock tablets give the outer side 4 spacing units and the inner side 3, so the
        		// two buttons mirror each other.
        		if(theme instanceof StockTheme) {
        			prevButton.setPadding(spacing * 4, spacing + halfSpacing, spacing * 3, spacing + halfSpacing);
        			nextButton.setPadding(spacing * 3, spacing + halfSpacing, spacing * 4, halfSpacing + spacing);
        		}
        		else if(theme instanceof FuturisticTheme) {
        			prevButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
        			nextButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
        		}
				
				} else {
					// Preference on: the buttons become visible and use the same per-theme padding
					// as the play button on phones.
					if(UiPreferences.isShowNextPrevButtons(this)) {
						prevButton.setImageDrawable(theme.getPreviousIcon(this));
						prevButton.setOnClickListener(this);
						nextButton.setImageDrawable(theme.getNextIcon(this));
						nextButton.setOnClickListener(this);
						pauseIcon = theme.getPauseDrawable(this);
						playIcon = theme.getPlayDrawable(this);
		        		
		        		if(theme instanceof StockTheme) {
		        			int paddingBig = (int) (spacing * 1.9f);
		        			prevButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		        			nextButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		        		}
		        		else if(theme instanceof FuturisticTheme) {
		        			int paddingBig = (int) (spacing * 2.6f);
		        			prevButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		        			nextButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
		        		}
						prevButton.setVisibility(View.VISIBLE);
						nextButton.setVisibility(View.VISIBLE);
					} else {
						// Preference off: the buttons are removed from the layout, and the play
						// button uses the theme's "Icon" variants.
						prevButton.setVisibility(View.GONE);
						nextButton.setVisibility(View.GONE);
						pauseIcon = theme.getPauseIcon(this);
						playIcon = theme.getPlayIcon(this);
					}
				}
		} else {
			// When the layout has no next/prev buttons, only the "Icon" variants are used.
			pauseIcon = theme.getPauseIcon(this);
			playIcon = theme.getPlayIcon(this);
		}
        defaultArtDrawable = DefaultImages.getSmallAlbumImage(this);

        PlaybackController.getInstance().hasQueue();
        
        // The page-change listener is attached only after the first refreshPage, so the index
        // applied there does not pass through onPageSelected.
        Navigator.applyPagerTransformer(viewPager, this);
        viewPager.setOnPageChangeListener(this);
		if (secondaryColorsEnabled)
			applyColorUi();
		
		// Must follow the listener setup: the strip is moved to the pager's current item once,
		// because no scroll was reported to it.
		updatePageTitles();
		restoreState(savedInstanceState);
	}

	/**
	 * Returns true when the press is consumed. Until "menu_binding" exists, every press only shows
	 * the one-time menu info.
	 */
	@Override
	public boolean onMenuPress() {
		// Show one time info about menu click
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("menu_binding")) {
			ItemMenu.show(this);
		} else { // Get menu binding
			// The stored label string picks the action; labels must match these texts exactly.
			String action = UiPreferences.getMenuBinding(this);
			if (action.equals("Show Now Playing")) {
				refreshPage(23);
				return true;
			} else if (action.equals("Open Search")) {
				Navigator.openSearch(this);
				overridePendingTransition(0, 0);
				return true;
			} else if (action.equals("Show Playlists")) {
				// On pages 25 and 19, asking for the page that is already showing falls through
				// and returns false.
				if (this.currentPage != 25) {
					refreshPage(25);
					this.showContent();
					return true;
				}
			} else if (action.equals("Show Equalizer")) {
				if (this.currentPage != 19) {
					refreshPage(19);
					this.showContent();
					return true;
				}
			} else if (action.equals("Next Track")) {
				PlaybackController.getInstance().playNext();
				return true;
			} else if (action.equals("Play/Pause Music")) {
				PlaybackController.getInstance().togglePlayPause();
				return true;
			} else if (action.equals("Open Settings")) {
				Navigator.openSettings(this);
				return true;
			} else if (action.equals("Show/Hide Left Menu")) {
				this.getSlidingMenu().toggle(true);
				return true;
			}
			// Reached for an unknown label or a page that is already open.
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Search is consumed on key down so only key up acts on it.
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search screen opens on key up (ThemedActivity.onKeyUp), once a press.
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first collapses an open or moving panel, then returns to page 17, then leaves
			// handling to the base class once on page 17.
			if(slidingPanel != null 
					&& (slidingPanel.getPanelState() == PanelState.EXPANDED
						|| slidingPanel.getPanelState() == PanelState.DRAGGING)) {
				slidingPanel.setPanelState(PanelState.COLLAPSED);
				return true;
			} else if(previousPage == 23 || currentPage == 17) {
				if(currentPage != 17) {
					refreshPage(17);
					return true;
				}
			} else {
				// Because refreshPage always sets previousPage to 17, this also leads back to page
				// 17, e.g. from page 25 or 19.
				refreshPage(previousPage);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// In immersive mode the default volume handling runs first, then the immersive sticky
			// and fullscreen layout flags are applied again.
			if(UiPreferences.immersiveMode) {
				boolean returnValue = super.onKeyDown(keyCode, event);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				return returnValue;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Page 0 is treated as 17. Only 17, 25 and 19 (without the stock equalizer) rebuild the pager;
	 * other handled numbers open a screen or the panel and leave currentPage unchanged.
	 */
	@Override
	public final void refreshPage(int pageNumber) {
		        if(pageNumber == 0)
		            pageNumber = 17;
		        if(pageNumber == 32)
                	Navigator.closeActivity(this);
                else if(pageNumber == 19 && EffectsHelper.isStockEqualizer(this)) {
                    // When the device's stock equalizer is used, page 19 opens that panel instead
                    // of the in-app equalizer pages.
                    EffectsHelper.openEqualizerPanel(this);
		        } else if(pageNumber == 31) {
		        	startActivity(new Intent(this, AboutActivity.class));
		        } else if(pageNumber == 23) {
		        	// Page 23 only expands the now-playing panel; the pager, currentPage and
		        	// previousPage stay as they were.
		        	slidingPanel.setPanelState(PanelState.EXPANDED);
		        } else if(pageNumber == 22) // search
		        	Navigator.openSearch(this);
		        else if(pageNumber == 30) // settings
		        	Navigator.openSettings(this);
		        else {
		            // Any other number reaches here; numbers other than 17, 25 and 19 only set
		            // currentPage, collapse the panel and notify the listener.
		            previousPage = 17;
		            currentPage = pageNumber;
		            slidingPanel.setPanelState(PanelState.COLLAPSED);

		            List<Fragment> pagerFragments;
		            // Main page set: 4 tabs, or 5 with the bookmark page. Titles are added in the
		            // same order as fragments, so tab i names fragment i.
		            if (pageNumber == 17) {
		            	pagerFragments = new ArrayList<Fragment>(6);
		            	pagerFragments.add(new SongListFragment());
		            	// The artists tab shows a grid or a list, depending on the artist-list
		            	// preference.
		            	if (UiPreferences.isArtistListGrid(this))
							pagerFragments.add(new AlbumGridFragment2());
						else
							pagerFragments.add(new AlbumListFragment());
		            	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		            	// "albumlist_type" defaults to "Grid"; any other stored value gives the
		            	// list view.
		            	if(pref.getString("albumlist_type", "Grid").equals("Grid"))
		            		pagerFragments.add(new AlbumGridFragment());
		            	else
		            		pagerFragments.add(new AlbumsFragment());
		            	// The genre package's fragment, shown under the Genres title.
		            	pagerFragments.add(new com.music.app.free.player.genre.AlbumsFragment());
		            	boolean showBookmarks = UiPreferences.isShowBookmarkPage(this);
		            	if(showBookmarks)
		            		pagerFragments.add(new BookmarkFragment());
		            	
		                List<String> pageTitles = new ArrayList<String>(6);
		                pageTitles.add(getString(R.string.Tracks_uppercase));
		                pageTitles.add(getString(R.string.Artists_uppercase));
		                pageTitles.add(getString(R.string.Albums_uppercase));
		                pageTitles.add(getString(R.string.Genres_uppercase));
                		if(showBookmarks) {
                			// A stored bookmark title is upper-cased with the default locale;
                			// without one, a fixed title is used.
                			String bookMarkTitle = pref.getString("bookmark_title", null);
                			if(bookMarkTitle != null)
                				pageTitles.add(bookMarkTitle.toUpperCase(Locale.getDefault()));
                			else
        		                pageTitles.add(getString(R.string.Select_Bookmark_uppercase));
                		}
		                
		                slidingTabView.setPageList(pageTitles);
		                pagerAdapter.setFragments(pagerFragments);
						// Restores the tab last chosen in this set; the adapter is only attached
						// the first time, afterwards only its fragment list changes.
						viewPager.setCurrentItem(mainPageIndex, true);
                        if(viewPager.getAdapter() != pagerAdapter)
		                       viewPager.setAdapter(pagerAdapter);
		            }
		            else if(pageNumber == 25) {
		            	// Copied first, as for page 19: setCurrentItem(0) below runs onPageSelected
		            	// while currentPage is already 25, which overwrites playlistPageIndex.
		            	final int updateIndex = playlistPageIndex;
		            	pagerFragments = new ArrayList<Fragment>(4);
		            	List<String> pageTitles = new ArrayList<String>(4);

		            	
		                pageTitles.add(getString(R.string.Playlists_uppercase));
		            	pagerFragments.add(new PlaylistsFragment());
		                
		            	pageTitles.add(getString(R.string.Favorites_uppercase));
		            	pagerFragments.add(new FavoritesFragment());
		                
		            	pageTitles.add(getString(R.string.Recently_added_uppercase));
		            	pagerFragments.add(new RecentlyAddedFragment());
		                
		                // Play-history tabs appear only when trackMusic is on, giving 5 tabs
		                // instead of 3.
		                if(trackMusic) {
		                	pageTitles.add(getString(R.string.Most_Played_uppercase));
		                	pagerFragments.add(new TopSongsFragment());
		                	
		                	pageTitles.add(getString(R.string.Recently_played_uppercase));
		                	pagerFragments.add(new RecentlyPlayedFragment());		                	
		                }
		                
		            	slidingTabView.setPageList(pageTitles);
		            	viewPager.setCurrentItem(0, true);
		                pagerAdapter.setFragments(pagerFragments);
						// Example: index 4 saved, then history turned off; with only 3 pages the
						// pager clamps the request to the last page, 2.
						viewPager.setCurrentItem(updateIndex, true);

						if(viewPager.getAdapter() != pagerAdapter)
                            viewPager.setAdapter(pagerAdapter);
                        
		            } else if(pageNumber == 19) {
		            	// Saved before the pager is touched, as for page 25, since selecting a tab
		            	// rewrites equalizerPageIndex.
		            	final int updateIndex = equalizerPageIndex;

		            	pagerFragments = new ArrayList<Fragment>(2);
		            	pagerFragments.add(new EqualizerFragment());
		            	pagerFragments.add(new SoundEffectsFragment());
		            	pagerAdapter.setFragments(pagerFragments);
		            	
		            	List<String> pageTitles = new ArrayList<String>(2);
		            	pageTitles.add(getString(R.string.Equalizer_uppercase));
		            	pageTitles.add(getString(R.string.Sound_Effects_uppercase));
		            	slidingTabView.setPageList(pageTitles);
		            	
		            	viewPager.setCurrentItem(updateIndex, true);
		                if(viewPager.getAdapter() != pagerAdapter) 
		                	viewPager.setAdapter(pagerAdapter);
		                
		                slidingTabView.invalidate();
		                // The strip is set straight to the pager's item, since the selection above
		                // may not be reported as a scroll.
		                slidingTabView.setHeaderOffset(viewPager.getCurrentItem(), 0.0F);
		            }
		            
		            // Update fragments that wants to be notified
		            if(contentListener != null)
                        contentListener.onItemSelected(pageNumber);
		        }
		    }
	
	@Override
	@CallSuper
	public void reloadUI()
	{
        // Typefaces are read again because the font setting may have changed.
        Typeface tfSong = TypefaceManager.getRegularTypeface(this);
        Typeface tf = TypefaceManager.getLightTypeface(this);
        if(miniSongView != null) {
            if(getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH)
            	miniSongView.setTypefaces(tfSong, tf);
            else
                miniSongView.setTypefaces(tfSong, tfSong);
        	miniSongView.invalidate();
        }
		
		Navigator.applyPagerTransformer(viewPager, this);
		
		// The panel state is saved because refreshPage always collapses it; with the panel
		// disabled meanwhile, the previous state is put back afterwards.
		PanelState prevState = slidingPanel.getPanelState();
		slidingPanel.setEnabled(false);
		refreshPage(currentPage);
		slidingPanel.setEnabled(true);
		
		if(prevState != null) {
			// DRAGGING is not a resting state, so the panel is put back as collapsed.
			if(prevState == PanelState.DRAGGING) // Not valid state
				prevState = PanelState.COLLAPSED;
			slidingPanel.setPanelState(prevState);
		}
		
		slidingTabView.clearItems();
		
		// Theme and colours are re-read after the page rebuild; the divider and mini player then
		// follow the new theme.
		theme = ThemePrefs.getTheme(this);


        normalColor = theme.getBackgroundColor();
        int accentColor = ColorTheme.getAccentColor((Context) this);
        pressedColor = theme.getHighlightColor(accentColor);
        miniController.setBackgroundColor(normalColor);
        
        {
        	int[] colors = new int[] {
            		0xFF0A0A0A,
            		accentColor, 
            		0xFF0A0A0A};
            dividerImage.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        }
        
        // Unlike onCreate, the divider is also hidden while page 23 is current.
        if(theme.isDark() && currentPage != 23)
        	dividerImage.setVisibility(View.VISIBLE);
        else
        	dividerImage.setVisibility(View.GONE);
        
        // Same play-button padding rules as onCreate, with worked values given there.
        final int halfSpacing = spacing/2;
        if(theme instanceof StockTheme) {
    		if(BaseSlidingActivity.tabletLayout) {
        		int paddingVal = AppUtils.dpToPixels(8, this);
    			playButton.setPadding(halfSpacing + (2 * spacing), paddingVal, halfSpacing + (2 * spacing), paddingVal);
    		} else {
    			int padding = (int) (spacing * 1.9f);
    			playButton.setPadding(padding, padding, padding, padding);
    		}
        }
        else if(theme instanceof FuturisticTheme) {
    		if(BaseSlidingActivity.tabletLayout) {
    			playButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
    		} else {
    			int padding = (int) (spacing * 2.6f);
    			playButton.setPadding(padding, padding, padding, padding);
    		}
        }
        else if(theme instanceof DarkTheme) {
        	setDarkPadding();
        }
        else if(theme instanceof MaterialTheme) {
            setMaterialButtonsPadding(spacing, tabletLayout);
        }
        
		// Next/prev are hidden only on phones in portrait with the preference off; in every other
		// case they are shown and use the "Drawable" icon variants.
		if(!BaseSlidingActivity.tabletLayout && getResources().getBoolean(R.bool.isPortrait)
				&& !UiPreferences.isShowNextPrevButtons(this)) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			pauseIcon = theme.getPauseIcon(this);
			playIcon = theme.getPlayIcon(this);
		} else {
            if(prevButton.getVisibility() != View.VISIBLE)
                prevButton.setVisibility(View.VISIBLE);
            if(nextButton.getVisibility() != View.VISIBLE)
                nextButton.setVisibility(View.VISIBLE);
            
			pauseIcon = theme.getPauseDrawable(this);
			playIcon = theme.getPlayDrawable(this);
			prevButton.setImageDrawable(theme.getPreviousIcon(this));
			prevButton.setOnClickListener(this);
			nextButton.setImageDrawable(theme.getNextIcon(this));
			nextButton.setOnClickListener(this);

    		// Padding follows the same tablet and phone rules as onCreate.
    		if(BaseSlidingActivity.tabletLayout) {
        		if(theme instanceof StockTheme) {
        			prevButton.setPadding(spacing * 4, spacing + halfSpacing, spacing * 3, spacing + halfSpacing);
        			nextButton.setPadding(spacing * 3, spacing + halfSpacing, spacing * 4, halfSpacing + spacing);
        		}
        		else if(theme instanceof FuturisticTheme) {
        			prevButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
        			nextButton.setPadding(halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing), halfSpacing + (2 * spacing));
        		}
    		} else {
        		if(theme instanceof StockTheme) {
        			int paddingBig = (int) (spacing * 1.9f);
        			prevButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
        			nextButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
        		}
        		else if(theme instanceof FuturisticTheme) {
        			int paddingBig = (int) (spacing * 2.6f);
        			prevButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
        			nextButton.setPadding(paddingBig, paddingBig, paddingBig, paddingBig);
        		}
    		}
		}
		            
		// Reset states
		lastTrackId = -1;
		// With both markers at -1, the updateMusicState call below sets title and artwork again,
		// using the new theme.
		lastAlbumId = -1;
		
		// Both colour options are re-read from preferences before deciding which background to
		// use.
		albumColorsEnabled = UiPreferences.isAdaptiveBackground(this);
		secondaryColorsEnabled = UiPreferences.isColorUi(this);
		
		// Without album mode, the mini player and window go back to plain theme colours, and
		// lastArtId is reset so artwork colours are worked out again later.
		if(!isAlbumModeEnabled()) {
			miniController.setBackgroundColor(normalColor);
			
			if(AppUtils.useThemedWindowBackground)
	            getWindow().setBackgroundDrawable(new ColorDrawable(ViewThemeUtils.getWindowColor(this)));
			lastArtId = -1;
		}
		else if(secondaryColorsEnabled) {
			applyColorUi();
		}
		
		// Clearing both animations first means the title change forced below appears without
		// animation; setTextAnimation then builds them again.
		textAnimation = null;
		textAnimator = null;
		
		updateMusicState();
		setTextAnimation();
		
		// The base class runs last, after the new theme, colours and icons are in place.
		super.reloadUI();
	}
    
	/**
	 * Redraws the mini player from PlaybackController: the play icon every time, the title only on
	 * a track change and the artwork only on an album change.
	 */
	@Override
    protected final void updateMusicState() {
        int currentTrackId = PlaybackController.getInstance().currentTrackId;
        // -1 means no current track; nothing is changed.
        if(currentTrackId == -1)
            return;

        Track song = MediaUtils.getTrackById(currentTrackId, this);
        if(song != null) {
        	// Icon shows the action a tap would take: pause while playing, play otherwise.
        	if(PlaybackController.getInstance().playing)
        		playButton.setImageDrawable(pauseIcon);
        	else {
        		playButton.setImageDrawable(playIcon);
        	}
            
            // Set song title, if needed
            if(currentTrackId != lastTrackId) {
            	// animate the textView change
            	if(miniSongView != null) {
            		// A text animator is preferred; a view animation is reset and restarted only
            		// when no animator exists.
            		if(textAnimator != null)
            			textAnimator.play(miniSongView);
            		else if(textAnimation != null){
                		textAnimation.reset();
                		miniSongView.startAnimation(textAnimation);
            		}
            	}
                miniSongView.setTexts(song.title, song.artist);
                lastTrackId = currentTrackId;
            }

            int currentAlbum = song.albumId;

            // Album id 0 never counts as cached, so it is loaded again on every call.
            if(currentAlbum != lastAlbumId || lastAlbumId == 0) {
            	// Set new Artist Image

            	BitmapWrapperDrawable currentDrawable;
                // Albums already known to lack artwork skip loading and show the default image.
                if(!AlbumArt.badAlbumIds.get(currentAlbum)) {
    	        	// Returns the given default drawable itself when no artwork is found, which
    	        	// the identity check below relies on.
    	        	currentDrawable = AlbumArt.loadScaledArtwork(this, 
    	        			currentAlbum, defaultArtDrawable);
	            	// Remember albums without artwork so they aren't loaded again
	            	if(currentDrawable == defaultArtDrawable) 
	            		AlbumArt.badAlbumIds.put(currentAlbum, true);
                    
	        		artistHeaderImage.setImageDrawable(currentDrawable);
	            }
	            else {
	            	artistHeaderImage.setImageDrawable(defaultArtDrawable);
	            }
	            // Background tint runs only on an album change, as does lastAlbumId.
	            updateTrackInfo(song);
	            // Set after the artwork so that a repeat call with the same album skips this
	            // block.
	            lastAlbumId = currentAlbum;
            }
            // update textviews
            updateTextViews();
        }
        else
        	miniSongView.setTexts((String)null, (String)null);
    }

	/** Tints the mini player and window backgrounds for the song's album (blurred art or colour UI). */
	private void updateTrackInfo(Track song) {
		// Delegates to the base class's per-song background logic.
		updateBackgroundForSong(song);
	}

	/** Redraws the mini player's two text lines; colour and typeface changes do not redraw them. */
	private void updateTextViews() {
		miniSongView.invalidate();
	}

	/** Colour UI: the colour overlays go behind the mini player and window, tinted for the current song. */
	private void applyColorUi() {
		// The background is restored before tinting, so the tint is applied to the base
		// background.
		restoreBackground();
		updateBackgroundForSong(MediaUtils.getCurrentTrack(this));
	}

	/**
	 * Moves the tab strip to the pager's page. A new page list starts the strip at 0, and the pager
	 * reports no scroll before its listener is set.
	 */
	private void updatePageTitles() {
		// Uses offset 0, so the strip rests exactly on the current tab.
		slidingTabView.setHeaderOffset(viewPager.getCurrentItem(), 0.0F);
	}

	@Override
	public final void onPlayerStateChanged(final int messageType) {
		// Types 1 and 8 redraw the mini player; type 1 also opens the panel if it comes within
		// 1400 ms of lastBackPressTime, and clears that time so it applies only once.
		if(messageType == 1) {
			if(lastBackPressTime != 0L 
					&& (System.currentTimeMillis() - lastBackPressTime) < 1400L) {
				refreshPage(23);
                lastBackPressTime = 0L;
            }
        	updateMusicState();
			
        }
		else if(messageType == 8) {
			updateMusicState();
        }
        else if(messageType == 7) {
        	// display error message
        	try {
		        // Crouton calls run on the main thread: other threads post ShowErrorRunnable
		        // through the pager's handler, which is null while the view is detached, and then
		        // nothing is shown.
		        if(AppUtils.isOnMainThread()) {
		            // Earlier messages are cancelled so errors do not pile up.
		            Crouton.cancelAllCroutons();
		            Crouton.showText(this, R.string.error_loading_track, Style.ALERT);
		        } else if(viewPager.getHandler() != null)
		        	viewPager.getHandler().post(new ShowErrorRunnable(this));
        	} catch(Throwable e) { AppUtils.logException(e); }
        }
		else if(messageType == 2) {
            // Type 2 only switches the play icon; title and artwork are left as they are.
            if(PlaybackController.getInstance().playing)
                playButton.setImageDrawable(pauseIcon);
            else
                playButton.setImageDrawable(playIcon);
        }
		else if(messageType == 14) {
			// Type 14 rebuilds the UI only on the main thread; from any other thread it is
			// reported and skipped.
			if(AppUtils.isOnMainThread())
				reloadUI();
			else
				AppUtils.reportNotMainThread();
	    }
	}

	@Override
	public void onPageScrollStateChanged(int state) { 
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The strip follows the swipe; e.g. position 1 with offset 0.5 puts it halfway between
		// tabs 1 and 2.
		slidingTabView.setHeaderOffset(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position)
	{
		// The index is saved for the current page set only, so refreshPage can restore it later;
		// other pages save nothing.
		if(currentPage == 17)
			mainPageIndex = position;
		else if(currentPage == 25)
			playlistPageIndex = position;
		else if(currentPage == 19)
			equalizerPageIndex = position;
		
        // The first tab sets the sliding menu's above-content touch mode to 1; every other tab
        // sets it to 0.
        switch(position) {
        case 0:
            getSlidingMenu().setTouchModeAbove(1);
            break;

        default:
            getSlidingMenu().setTouchModeAbove(0);
            break;
        }
	}

	@Override
	public void onClick(View view)
	{
		// Tapping the mini player expands the now-playing panel.
		if(view == miniController){
			refreshPage(23);
			return;
		}
		else if(view == playButton) {
			PlaybackController player = PlaybackController.getInstance();
			// Pausing or a failed startCurrent both end with the play icon; only a successful
			// start shows pause.
			if (player.playing)
				player.pause();
			else if(player.startCurrent()) {
				playButton.setImageDrawable(pauseIcon);
				return;
			}
			playButton.setImageDrawable(playIcon);
		}
		else if(nextButton == null || prevButton == null || (view != nextButton && view != prevButton))
			return;
		else if(view == nextButton)
            PlaybackController.getInstance().playNext();
        else if(view == prevButton)
            PlaybackController.getInstance().previousOrRestart();
    }
	
	@Override
	public void onHeaderClick(View view, int position) {
		// Position is an offset from the current tab: 0 opens the sliding menu (if not already
		// open); e.g. current tab 1 and position 1 selects tab 2.
		if(position == 0) {
			if(!menuOpen)
        		getSlidingMenu().toggle();
		}
		else if(this.viewPager != null){
			int dest = viewPager.getCurrentItem() + position;
			viewPager.setCurrentItem(dest);
		}
	}

	@Override
    final protected List getFragments() {
		// New controller and queue fragments on each call, in that order, for the sliding panel.
		List<Fragment> fragments = new ArrayList<Fragment>(2);
		fragments.add(new MusicControllerFragment());
		fragments.add(new PlayQueueFragment());
		return fragments;
	}
}
