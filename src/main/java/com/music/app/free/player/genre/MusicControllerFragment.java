/*
 * Runs the now-playing controller screen: it finds and wires the themed views, shows cached cover
 * art at once, and starts a background artwork load. It then reacts to taps, long presses and
 * vertical drags on the cover, and to numbered events from the PlaybackController singleton.
 * onCreateView inflates the theme's layout, onActivityCreated binds every view field before
 * calling super, onResume registers this fragment as a player listener and posts updateRunnable,
 * and onPause undoes both. A row of quick-action buttons is rebuilt from "quickAction_N"
 * preferences whenever the bottom bar is shown or forced. Most view and state fields (themeHelper,
 * albumArt, bottomBarShown, pendingSeek and others) are inherited from NowPlayingFragment and
 * shared with it.
 */
package com.music.app.free.player.genre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.browse.NowPlayingFragment;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.ButtonStyleSetting;
import com.ixvivio.bpcommon.view.CircleDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.CoverFlipView;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.BaseSlidingActivity;
import com.music.app.free.player.activities.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public final class MusicControllerFragment extends NowPlayingFragment implements OnClickListener, OnLongClickListener, OnTouchListener, PlayerStateListener, Runnable {	
	
	/**
	 * Y of the ACTION_DOWN event in the cover's own coordinates.
	 */
	private float touchStartY;
	/**
	 * touchStartY minus the view's top; subtracted from every later Y so that relY is measured
	 * from where the cover was grabbed.
	 */
	private float touchGrabOffset;
	/**
	 * Vertical offset applied by the last move; 0 means no move yet in this gesture. The release
	 * animation starts from this value.
	 */
	private float dragOffsetY = 0;
	/**
	 * One-shot latches so a single drag skips at most once in each direction; each is cleared when
	 * relY crosses to the other side, or on ACTION_DOWN.
	 */
	private boolean nextTriggered = false;
	private boolean prevTriggered = false;
	/**
	 * Pixels of drag that equal a relY of 1. The 100 is only a placeholder, replaced by 120dp in
	 * onActivityCreated.
	 */
	private float dragRange = 100;
	/**
	 * Image alpha in 0..255, derived from drag distance in ACTION_MOVE.
	 */
	private int artAlpha = 255;
	/**
	 * Handle of the ArtworkLoadTask started in onActivityCreated, kept so onDestroy can cancel it.
	 */
	private AsyncTask backgroundTask;
	/**
	 * True from ACTION_DOWN until a move passes 5% of dragRange; only while it stays true does
	 * ACTION_UP count as a tap.
	 */
	boolean touching = false;
	
    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them.
     */
    public MusicControllerFragment(){}
    
    // Titles of all selectable quick actions
    List<String> getQuickActionTitles() {
    	// Every entry except the last is a localized resource string; the last is a fixed literal.
    	List<String> titles = new ArrayList<String>(12);
    	titles.add(getString(R.string.Add_to_Playlist));
    	titles.add(getString(R.string.Album));
    	titles.add(getString(R.string.Artist));
    	titles.add(getString(R.string.Delete));
    	titles.add(getString(R.string.Edit));
    	titles.add(getString(R.string.Share));
    	titles.add(getString(R.string.Add_To_Favorites));
    	titles.add(getString(R.string.Lyrics_show));
    	titles.add(getString(R.string.Lyrics_edit));
    	titles.add(getString(R.string.Search));
    	titles.add(getString(R.string.Sleep_timer));
    	titles.add(getString(R.string.Equalizer));
    	titles.add(getString(R.string.Use_as_Ringtone));
    	titles.add("Open QuickLyric");
    	return titles;
    }
    
    /**
     * The three setters differ only in the animation resource. With a null context nothing
     * happens, so the view keeps its previous image.
     */
    static void setAlbumArtBitmap(Context context, ImageView view, Bitmap bitmap) {
    	if(context != null) {
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.nowplaying_albumart);
    		view.setImageBitmap(bitmap);
    		view.startAnimation(animation);
    	}
    }
    
    static void setAlbumArtDrawable(Context context, ImageView view, Drawable drawable) {
    	if(context != null) {
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.logo_hold_fast);
    		view.setImageDrawable(drawable);
    		view.startAnimation(animation);
    	}
    }
    
    static void setAlbumArtDrawableQuick(Context context, ImageView view, Drawable drawable) {
    	if(context != null) {
    		Animation animation = AnimationUtils.loadAnimation(context, R.anim.logo_hold_very_fast);
    		view.setImageDrawable(drawable);
    		view.startAnimation(animation);
    	}
    }
   
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Resets the base class's update timestamp on every new view. The layout resource comes
    	// from the theme, so each theme's layout must supply the view ids looked up later.
    	lastUpdateMillis = 0;
    	themeHelper = ThemePrefs.getTheme(getActivity());
    	return inflater.inflate(themeHelper.getLayoutResource(), container, false);
    }
    
    @Override
    public final void run() {
    	// The position is read once, so the elapsed text and the seek bar always show the same
    	// value. It touches views, so it must run on the UI thread.
    	int position = PlaybackController.getInstance().getPosition();
		elapsedText.setText(formatTime(position));
		progressBar.setProgress(position);
    }
    
    @SuppressLint("NewApi")
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
    	final View parent = getView();
    	final Typeface regularTf = TypefaceManager.getRegularTypeface(getActivity());
    	// Only hosts other than ViewPagerActivity mark activityPending, and only then is a cached
    	// cover shown straight away below.
    	if(getActivity() instanceof ViewPagerActivity) {
    		this.activityPending = false;
    	} else {
    		this.activityPending = true;
    	}
    	
    	scrollOnTrackChange = UiPreferences.isAdaptiveBackground(getActivity());
    	quickActionsHidden = UiPreferences.isColorUi(getActivity());
    	this.animateTrackChange = false;
    	coverMissing = false;
    	
    	// For example, at a density of 2 this is 240 px, so the 0.2 skip threshold in onTouch is a
    	// 48 px drag.
    	dragRange = AppUtils.dpToPixels(120, getActivity());
    	
    	this.handler = new Handler();
    	themeHelper = ThemePrefs.getTheme(getActivity());
    	albumArt = (ImageView) parent.findViewById(R.id.img_controller_album);
    	albumArt.setScaleType(UiPreferences.getAlbumArtScaleType(getActivity()));
    	
    	this.scrollAllowed = UiPreferences.isNowPlayingGestures(getActivity());
    	
    	// The kept bitmap is reused only if it still exists, is not recycled and belongs to the
    	// same album id as lastCoverId. Otherwise drawableCache is tried by album id, and if both
    	// miss, the layout's image stays until the load task delivers.
    	if(activityPending && AlbumArt.drawableCache != null) {
    		Track track = MediaUtils.getCurrentTrack(getActivity());
    		if(track != null) {
		    	Bitmap cachedCover = cachedBitmap != null ? cachedBitmap.get() : null;
		    	if(cachedCover != null && !cachedCover.isRecycled() 
		    			&& track.albumId == lastCoverId) {
		    		albumArt.setImageBitmap(cachedCover);
		    	} else {
		    		// Use cache
			    	Drawable cached = AlbumArt.drawableCache.get(track.albumId);
			    	if(cached != null) {
			    		albumArt.setImageDrawable(cached);
			    	}
		    	}
    		}
	    }
    	
    	// Set transparent Background
    	if((scrollOnTrackChange || quickActionsHidden) 
    			&& themeHelper instanceof FuturisticTheme) {
    		View layout_musiccontroller = parent.findViewById(R.id.layout_musiccontroller);
    		if(layout_musiccontroller != null) layout_musiccontroller.setBackgroundDrawable(null);
    	}
    	
    	// Launch Cover Load Task
    	if(AppUtils.hasIceCreamSandwich) {
	       backgroundTask = new ArtworkLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void) null);       
    	} else {
    	   backgroundTask = new ArtworkLoadTask(this).execute((Void) null);       
    	}
		
		albumArt.setOnLongClickListener(this);
		
		ImageView divider = (ImageView) parent.findViewById(R.id.img_viewpager_divider);
		// Light themes hide the divider; dark ones keep it as the layout sets it.
		if((!themeHelper.isDark()) && divider != null && divider.getVisibility() == View.VISIBLE)
			divider.setVisibility(View.GONE);
    	
    	// The "on" icon is the pause drawable, shown while playing, and the "off" icon is the play
    	// drawable.
    	favoriteIconOn = themeHelper.loadPauseDrawable(getActivity());
    	favoriteIconOff = themeHelper.loadPlayDrawable(getActivity());
    	
    	// TextView Setup
    	this.titleAnimation = UiPreferences.getTextAnimation(getActivity());
    	this.artistAnimation = UiPreferences.getTextAnimation(getActivity());
    	
    	titleText = (TextView) parent.findViewById(R.id.tv_controller_songtitle);
    	titleText.setTypeface(regularTf);
    	titleText.setOnClickListener(this);
    	this.artistText = (TextView) parent.findViewById(R.id.tv_controller_artisttitle);
    	this.artistText.setTypeface(regularTf);
    	this.artistText.setOnClickListener(this);
    	this.artistText.setOnLongClickListener(this);
    	
    	this.seekTimeBubble = (TextView) parent.findViewById(R.id.tv_controller_currentseek);
    	// The bubble is made VISIBLE but fully transparent, so it takes part in layout while
    	// nothing is drawn.
    	if(AppUtils.hasJellyBean && this.seekTimeBubble.getVisibility() != View.VISIBLE) {
    		this.seekTimeBubble.setVisibility(View.VISIBLE);
    		this.seekTimeBubble.setAlpha(0f);
    	}
    	if(this.seekTimeBubble != null) this.seekTimeBubble.setTypeface(regularTf);
    	
    	
    	albumText = (TextView) parent.findViewById(R.id.tv_controller_albumtitle);
		if(albumText != null) {
			albumText.setTypeface(regularTf);
			albumText.setOnClickListener(this);
			albumText.setOnLongClickListener(this);
		}
		
		if(AppUtils.hasIceCreamSandwich) {
			try {
				// The flip view replaces albumArt in the same parent at the same index and takes
				// over its id, so later lookups by R.id.img_controller_album find the flip view.
				// The albumArt field still refers to the detached ImageView. Any Throwable is
				// logged, and the original ImageView stays in place.
				if(CoverFlipView.isPageTransitionEnabled()) {
					ViewGroup container = (ViewGroup) albumArt.getParent();
					int albumArtIndex = container.indexOfChild(albumArt);
					container.removeView(albumArt);
					
					this.coverFlipView = new CoverFlipView(getActivity());
					coverFlipView.setGesturesEnabled(scrollAllowed);
					coverFlipView.setOnClickListener(this);
					if(AppUtils.hasJellyBean) coverFlipView.setListener(this);
					
					coverFlipView.setScaleType(UiPreferences.getAlbumArtScaleType(getActivity()));
					container.addView(coverFlipView, albumArtIndex);
					// Set the ID
					coverFlipView.setId(R.id.img_controller_album);					
				}	
			} catch(Throwable e) {
				AppUtils.logException(e);
			}
			
		}
		
		// Text Buttons
    	elapsedText = (TextView) parent.findViewById(R.id.tv_controller_playedtime);
        elapsedText.setTypeface(regularTf);
        durationText = (TextView) parent.findViewById(R.id.tv_controller_totaltime);
        durationText.setTypeface(regularTf);
        
    	shuffleButton = (ImageView) parent.findViewById(R.id.btn_music_shuffle);
		if(shuffleButton != null) shuffleButton.setOnLongClickListener(this);
		
		repeatButton = (ImageView) parent.findViewById(R.id.btn_music_repeat);
		if(repeatButton != null) repeatButton.setOnLongClickListener(this);
		
		// Runs after shuffleButton and repeatButton are looked up, so it sees whichever of them
		// the layout has.
		this.updateControlButtons();
		
		controllerLayout = (LinearLayout) parent.findViewById(R.id.layout_controller_quickactions);
		
		this.autoCollapse = UiPreferences.isQuickActionsCloseOnSelect(getActivity());
		
		// The quick-action row is hidden through alpha 0 and a 24dp upward shift rather than
		// through visibility.
		if(AppUtils.hasIceCreamSandwich) {
			controllerLayout.setVisibility(View.VISIBLE);
			controllerLayout.setAlpha(0f);
			controllerLayout.setTranslationY(-AppUtils.dpToPixels(24, getActivity()));
		}
		// If the bar was already shown, it is redrawn without animation and the quick actions are
		// rebuilt unforced.
		if(bottomBarShown) {
			showBottomBar(false);
			setLyricsState(false);
		}
		
		setLyricsVisible(lyricsShown, false);
        
		BitmapDrawable drawable_previous = themeHelper.loadPreviousDrawable(getActivity());
		BitmapDrawable drawable_next = themeHelper.loadNextDrawable(getActivity());
        
		// Button setup
        favoriteButton = (ImageView) parent.findViewById(R.id.btn_music_play);
		favoriteButton.setOnClickListener(this);
		favoriteButton.setOnLongClickListener(this);
		
		// Shadow themes get an accent state background on the play button. Material themes instead
		// get a circle background and inverted icons.
		if(themeHelper.hasShadow()) {
			Drawable controllerBG = ColorTheme.createAccentStateDrawable(getActivity());
			favoriteButton.setBackgroundDrawable(controllerBG);
		} else if(themeHelper instanceof MaterialTheme) {
			// Create circle icons
    		float[] colorMatrix = new float[] {
			              -1.0f,     0.0f,     0.0f,    0f, 255f, // red
			              0.0f,    -1.0f,     0.0f,    0f, 255f, // green
			              0.0f,     0.0f,    -1.0f,    0f, 255f, // blue
			              0.0f,     0.0f,     0.0f,    1f, 0.0f  // alpha
    		};
			// The matrix maps each RGB channel c to 255 - c and keeps alpha, so a black pixel (0)
			// becomes white (255).
			favoriteIconOff.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			favoriteIconOn.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			Drawable circle = CircleDrawable.createStateDrawable(getActivity());
			
			favoriteButton.setBackgroundDrawable(circle);
		}
        
        // leftButton is bound to the "next" view and shows the next drawable; its click calls
        // playNext. rightButton is bound to "prev" and calls previousOrRestart.
        leftButton = (ImageView) parent.findViewById(R.id.btn_music_next);
        leftButton.setImageDrawable(drawable_next);
        leftButton.setOnClickListener(this);
        leftButton.setOnLongClickListener(this);
        leftButton.setOnTouchListener(this);
        rightButton = (ImageView) parent.findViewById(R.id.btn_music_prev);
        rightButton.setImageDrawable(drawable_previous);
        
        rightButton.setOnClickListener(this);
        rightButton.setOnLongClickListener(this);
        rightButton.setOnTouchListener(this);
        
        
        progressBar = (SeekBar) parent.findViewById(R.id.progressbar_musicbar);
        
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
		favoriteButton.setVisibility(View.VISIBLE);
		
       // super runs only after every view field has been assigned.
       super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public final void onClick(View v) {    	
    	// While playing, the tap pauses and falls through to the play icon. When paused, a
    	// successful startCurrent shows the pause icon, makes sure the service runs and returns. A
    	// failed start also ends on the play icon.
    	if(v == favoriteButton) {
    		PlaybackController pc = PlaybackController.getInstance();
			if(pc.playing) pc.pause();
			else {
				boolean success = pc.startCurrent();
				if(success) {
					favoriteButton.setImageDrawable(favoriteIconOn);
					SongLibrary.ensureServiceRunning(getActivity());
					return;
				}
			}
			favoriteButton.setImageDrawable(favoriteIconOff);
    	} else if (v == leftButton) {
			PlaybackController.getInstance().playNext();
		} else if (v == rightButton) {
			PlaybackController.getInstance().previousOrRestart();
		} else if (albumText != null && v == albumText) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track != null) {
				Navigator.openAlbumById(track.albumId, getActivity());
			}
		} else if (artistText != null && v == artistText) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track != null) {
				Navigator.openArtistByName(track.artist, getActivity());
			}
		} else if (titleText != null && v == titleText) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track != null) ItemMenu.showMenu(track, getActivity());
		} else if (shuffleText != null && v == shuffleText || shuffleButton != null && v == shuffleButton) {
			if(PlaybackController.getInstance().shuffleMode == 0) {
				PlaybackController.getInstance().setShuffleMode(1);
				PlayerSettings.setShuffleMode(getActivity(), 1);
				if(AppUtils.hasIceCreamSandwich && coverFlipView != null) {
					coverFlipView.updatePages();
				}				
			} else {
				PlaybackController.getInstance().setShuffleMode(0);
				PlayerSettings.setShuffleMode(getActivity(), 0);
				if(AppUtils.hasIceCreamSandwich && coverFlipView != null) {
					coverFlipView.updatePages();
				}
			}
			// With lyrics showing, every control button is refreshed; otherwise only the shuffle
			// button is.
			if(isLyricsShowing()) this.updateControlButtons();
			else this.updateShuffleButton();
		} else if (repeatText != null && v == repeatText || repeatButton != null && v == repeatButton) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			int currentMode = PlaybackController.getInstance().repeatMode;
			// Cycle through repeat modes
			int newMode = (currentMode + 1) % 3;
			if (newMode == 0) {
				PlaybackController.getInstance().setRepeatMode(0);
				settings.edit().putString("repeat_mode","Repeat Off").commit();
			} else if (newMode == 1) {
				PlaybackController.getInstance().setRepeatMode(1);
				settings.edit().putString("repeat_mode","Repeat All").commit();
			} else {
				PlaybackController.getInstance().setRepeatMode(2);
				settings.edit().putString("repeat_mode","Repeat One").commit();
			}
			if(isLyricsShowing()) this.updateControlButtons();
			else this.updateRepeatButton();
		} else if(v == albumArt || coverFlipView != null && v == coverFlipView) {
			toggleExpanded();
		}
    }
    
    private void toggleExpanded() {
    	// Opening the bar also rebuilds the quick actions, unforced, so an unchanged track keeps
    	// the existing row.
    	if(bottomBarShown) hideBottomBar(true);
		else {
			showBottomBar(true);
			setLyricsState(false);
		}
    }
    
    /** The default quick actions call this: the first use hints that a long press changes them. */
    final void refreshState() {
    	showQuickActionsHint();
    }
    
    /** The "Show Lyrics" quick action toggles on this. */
    final boolean isPlaybackActive() {
    	return isLyricsShowing();
    }
    
    static void toggleOn(MusicControllerFragment f) { f.setLyricsVisible(true, true); }
    static void toggleOff(MusicControllerFragment f) { f.setLyricsVisible(false, true); }
    
    static List<String> quickActionLabels(MusicControllerFragment f) { return f.getQuickActionTitles(); }
    
    // With autoCollapse set, each quick action closes the bar before it acts.
    static void collapseForAddToPlaylist(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForAlbumShortcut(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForDelete(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForEffects(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForEqualizer(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForFavorite(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForPlay(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForSetRingtone(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForShowInfo(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForSleepTimer(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForTagEditor(MusicControllerFragment f) { f.hideBottomBar(true); }
    static void collapseForToggle(MusicControllerFragment f) { f.hideBottomBar(true); }
    
    // ArtworkLoadTask reports here. Once the first cover is up, updateNowPlaying takes over
    // (animated) cover changes on later tracks.
    static void onArtworkLoaded(MusicControllerFragment f) { f.animateTrackChange = true; }
    static void onCachedArtworkShown(MusicControllerFragment f) { f.animateTrackChange = true; }
    static void onArtworkMissing(MusicControllerFragment f) { f.coverMissing = true; }
    static void onArtworkAvailable(MusicControllerFragment f) { f.coverMissing = false; }
    
    private TextView addQuickActionResource(int resid, OnClickListener listener, int position) {
    	// Resolves the string resource and delegates, passing the slot position along.
    	return addQuickAction(getString(resid), listener, position);
    }
    
    @SuppressLint("NewApi")
	private TextView addQuickAction(String text, OnClickListener listener, int position) {
    	// Builds one quick-action button: white centered bold text, 14sp on tablet layouts and
    	// 12sp otherwise. The long-click listener receives the slot position.
    	TextView btn = new TextView(getActivity());
		btn.setTextColor(Color.WHITE);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(BaseSlidingActivity.tabletLayout ? 14 : 12); 
		btn.setTypeface(TypefaceManager.getBoldTypeface(getActivity()));
		btn.setText(text);
		btn.setOnClickListener(listener);
		// Lollipop and later load the drawable through the context; older versions go through
		// Resources.getDrawable.
		if(AppUtils.hasLollipop) btn.setBackground(getActivity().getDrawable(R.drawable.selector_gridbutton));
		else btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gridbutton));	
		
		btn.setOnLongClickListener(new QuickActionLongClickListener(this, position));
		
		// Width 0 with weight 1 gives each button an equal share; for example, 3 phone slots get
		// one third each.
		controllerLayout.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		return btn;
    }
    
    @Override
    protected final void setLyricsState(boolean force) {
    	if (getActivity() == null) return;
    	
    	Track track = MediaUtils.getCurrentTrack(getActivity());
    	if(track == null) {
    		hideBottomBar(false);
    		return;
    	}	
    	
    	// pendingSeek holds the id of the track the row was last built for, and lyricsAvailable
    	// marks that a row exists. Unless forced, a rebuild for the same track is skipped.
    	if(!force && lyricsAvailable && track != null && track.id == pendingSeek) {
    		return;
    	}
		pendingSeek = track.id;
		
		lyricsAvailable = true;
		controllerLayout.removeAllViews();
		
		// Tablets get 4 slots and phones 3. Defaults: slot 0 Add to Playlist, 1 Show Lyrics, 2
		// Favorite, and 3 Artist on tablets only.
		final int iterations = BaseSlidingActivity.tabletLayout ? 4 : 3;
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String defaultValue = null;
		
		for (int i = 0; i < iterations; i++) {
			if(i == 0) {
				defaultValue = "Add to Playlist";
			} else if (i == 1) {
				defaultValue = "Show Lyrics";
			} else if (i == 2) {
				defaultValue = "Favorite";
			} else if (i == 3) {
				defaultValue = "Artist";
			} else if (i == 4) {
				defaultValue = "Edit";
			} else if (i == 5) {
				defaultValue = "Sleep Timer";
			}
			
			// Stored values are matched against the fixed English strings below. Anything
			// unmatched becomes an empty button with no click listener, which still takes up its
			// slot.
			String action = prefs.getString("quickAction_" + i, defaultValue);
			
			if(action.equals("Show Lyrics")) {
				addQuickActionResource(R.string.Lyrics, new ToggleClickListener(this), i);
			} else if(action.equals("Edit Lyrics")) {
				addQuickActionResource(R.string.Lyrics_edit, new ShowInfoClickListener(this), i);				
			} else if(action.equals("Favorite")) {
				// The label reflects the favorite state when the row is built; it only changes on
				// the next rebuild.
				addQuickActionResource(PlaylistManager.isFavorite(track, getActivity()) ? R.string.Remove_Favorites_short : R.string.Add_To_Favorites_short, new FavoriteClickListener(this), i);
			} else if(action.equals("Open QuickLyric")) {
				addQuickAction("QuickLyric", new LyricsClickListener(this), i);
			}  else if(action.equals("Open Search")) {
				addQuickActionResource(R.string.Search, new EffectsClickListener(this), i);
			} else if(action.equals("Sleep Timer")) {
				addQuickActionResource(R.string.Sleep_timer, new SleepTimerClickListener(this), i);
			} else if(action.equals("Equalizer")) {
				addQuickActionResource(R.string.Equalizer, new BackClickListener(this), i);
			} else if(action.equals("Artist")) {
				addQuickActionResource(R.string.Artist, new TagEditorClickListener(this), i);
			} else if(action.equals("Album")) {
				addQuickActionResource(R.string.Album,  new AlbumShortcutClickListener(this), i);
			} else if(action.equals("Add to Playlist")) {
				addQuickActionResource(R.string.Add_to_Playlist, new AddToPlaylistClickListener(this), i);
			} else if(action.equals("Edit")) {
				addQuickActionResource(R.string.Edit, new EqualizerClickListener(this), i);
			} else if(action.equals("Delete")) {
				addQuickActionResource(R.string.Delete, new DeleteClickListener(this), i);
			}  else if(action.equals("Share")) {
				addQuickActionResource(R.string.Share, new PlayClickListener(this), i);
			} else if(action.equals("Use as Ringtone")) {
				// This listener holds the track captured when the row was built.
				addQuickActionResource(R.string.Use_as_Ringtone, new SetRingtoneClickListener(this, track), i);
			} else {
				addQuickAction("", null, i);
			}
		}
    }

	@Override
	public final void onPause() {
		// Mirrors onResume: stops the periodic update and unregisters from the controller, so no
		// callbacks reach a paused fragment.
		positionReset = false;
		handler.removeCallbacks(updateRunnable);
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		// cancel(false) lets a running job finish, but AsyncTask then delivers onCancelled instead
		// of onPostExecute.
		if(backgroundTask != null) backgroundTask.cancel(false);
		super.onDestroy();
	}
	
	@Override
	public final void onResume() {
		positionReset = true;
		// The max is set before the progress, because SeekBar clamps progress to the current max.
		progressBar.setMax(PlaybackController.getInstance().getDuration());
		int position = PlaybackController.getInstance().getPosition();
		
		// Positions above this threshold are checked against the track's duration. If there is no
		// track, or the position exceeds the duration, the time is marked unknown; in the latter
		// case 0 is shown.
		if(position > 15000000) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track == null) timeUnknown = true;
			else if(track.duration < position) {
				timeUnknown = true;
				elapsedText.setText(formatTime(0));
			} else elapsedText.setText(formatTime(position));
		} else {
			elapsedText.setText(formatTime(position));
		}
		
		progressBar.setProgress(position);
		progressBar.setOnSeekBarChangeListener(this);

		// The screen is brought up to date before the listener is registered. The first periodic
		// update is posted one second after super.onResume.
		updateNowPlaying();
		if(coverFlipView != null) coverFlipView.updatePages();

		PlaybackController.getInstance().addListener(this);
		super.onResume();
		handler.postDelayed(updateRunnable, 1000);
	}

	/**
	 * Handles numbered controller events; ids not listed are ignored. In the id 2 branch, the
	 * inner if/else is a complete statement, so the following else still belongs to the id 2 test.
	 */
	@Override
	public final void onPlayerStateChanged(int id) {
		if(id == 1) {
			// A track change refreshes the text and cover, sets the seek bar's max before its
			// progress, and rebuilds the quick actions unforced while the bar is open.
			updateNowPlaying();
			if(coverFlipView != null) coverFlipView.updatePages();
			
			final int duration = PlaybackController.getInstance().getDuration();
			progressBar.setMax(duration);
			progressBar.setProgress(PlaybackController.getInstance().getPosition());
			
			// Duration is definitely broken
			if(duration < 3) {
				this.timeUnknown = true;
			}
			if(bottomBarShown) setLyricsState(false);
		}	
		
		else if(id == 8)
			updateNowPlaying();
		else if (id == 2)
			if(!PlaybackController.getInstance().playing) favoriteButton.setImageDrawable(favoriteIconOff);
			else favoriteButton.setImageDrawable(favoriteIconOn);
		else if(id == 12) {
			if(this.isLyricsShowing()) updateControlButtons();
			else updateShuffleButton();
		} else if(id == 15) {
			if(coverFlipView != null) coverFlipView.updatePages();	
		} else if(id == 9) {
			// Event 9 forces a quick-action rebuild even for the same track, which refreshes
			// labels such as Favorite.
			if(bottomBarShown) setLyricsState(true);
		} else if(id == 18) {
			this.updateVolumeSlider();
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		// relY = (y + top - touchGrabOffset) / dragRange. For example, with top 0 and dragRange
		// 240, a pointer 60 px below the grab point gives 0.25.
		if(v == this.albumArt) {
			final int action = e.getAction();
			if (action == MotionEvent.ACTION_UP) {
				// If within ~6% from origin
				float relY = ((float)(e.getY() + v.getTop() - touchGrabOffset)/(float)dragRange);
				// A release counts as a tap only if no move cleared touching and the finger ended
				// within ±0.06 of the origin.
				if(touching && relY < 0.06f && relY > -0.06f)
					toggleExpanded();
					
				// The view snaps back with setY(0) while a 300 ms animation draws it from the last
				// offset, so the return looks smooth.
				if(AppUtils.hasIceCreamSandwich) {
					if(dragOffsetY != 0) {
						Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dragOffsetY, Animation.RELATIVE_TO_SELF, 0);
						animation.setDuration(300);
						animation.setInterpolator(strongDecelerateInterpolator);
						v.startAnimation(animation);
					}
					v.setY(0);
					albumArt.setAlpha(255);
				}				
				return true;
			} else if(action == MotionEvent.ACTION_CANCEL) {
				if(AppUtils.hasIceCreamSandwich) {
					if(dragOffsetY != 0) {
						Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dragOffsetY, Animation.RELATIVE_TO_SELF, 0);
						animation.setDuration(300);
						animation.setInterpolator(strongDecelerateInterpolator);
						v.startAnimation(animation);
					}
					v.setY(0);				
					albumArt.setAlpha(255);
				}					
				return true;
			} else if(action == MotionEvent.ACTION_MOVE) {											
				// If within ~4% from origin
				float relY = ((float)(e.getY() + v.getTop() - touchGrabOffset)/(float)dragRange);
				
				// Within ±0.04 the cover does not react at all.
				if(relY < 0.04f && relY > -0.04f) return true;
				// Past ±0.05 the image fades linearly and the gesture stops counting as a tap. For
				// example, relY 0.25 gives (int)(255*0.75) = 191; between 0.04 and 0.05 it stays
				// fully opaque.
				if((relY > 0.05f) || (relY < -0.05f)) {
					if(relY == 0f) artAlpha = 255;
					else {
						if(relY > 0) artAlpha = (int) (255*(1-relY));
						else artAlpha = (int) (255*(1+relY));		
					}
					touching = false;
				} else artAlpha = 255;
				// Past ±1 the cover is fully transparent. Past +0.2 playNext fires and past -0.2
				// previousOrRestart fires. Each latch takes the call's return value, so a failed
				// skip is tried again on the next move.
				if(relY > 1 || relY < -1) artAlpha = 0;
				else if(relY > 0.2) {
					if(!nextTriggered)
						nextTriggered = PlaybackController.getInstance().playNext();
				} else if (relY < -0.2) {
					if(!prevTriggered)
						prevTriggered = PlaybackController.getInstance().previousOrRestart();
				}
				
				// With an int, this calls ImageView's image alpha in 0..255. ACTION_DOWN also
				// resets the view alpha through the float overload (0..1).
				if(AppUtils.hasIceCreamSandwich) 
					albumArt.setAlpha(artAlpha);
				
				if(relY > 0) prevTriggered = false; else nextTriggered = false;
				
				// The first move places the cover at the raw offset. Later moves follow only while
				// dy < touchGrabOffset and are averaged with the previous offset to damp them; for
				// example, 40 then 60 gives 50.
				if(dragOffsetY == 0) {
					float dy = e.getY() - touchGrabOffset;
					if(AppUtils.hasIceCreamSandwich) {
						v.setY(dy);
					}
						dragOffsetY = dy;
				} else {
					float dy = e.getY() - touchGrabOffset;
					if(AppUtils.hasIceCreamSandwich) {
						if(dy<touchGrabOffset) {
							dy = (dy+dragOffsetY)*0.5f;
							v.setY(dy);
						}
					}
					dragOffsetY = dy;
				}
				return true;
			} else if (action == MotionEvent.ACTION_DOWN) {
				// A new gesture resets the tap flag, grab point, offset, both alphas and both skip
				// latches.
				touching = true;
				this.touchStartY = e.getY();
				touchGrabOffset = touchStartY - v.getTop();
				dragOffsetY = 0;
				albumArt.setAlpha(255);
				if(AppUtils.hasIceCreamSandwich) 
					albumArt.setAlpha(1f);
				prevTriggered = false;
				nextTriggered = false;
				artAlpha = 255;
				return true;
			}
		} else if (v == leftButton || v == rightButton) {
			// A long press on these buttons sets resumed; release or cancel clears it. false is
			// returned so the normal click and long-click handling still run.
			final int action = e.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				resumed = false;
			}
		}
		return false;
	}
	

	/**
	 * Returning true consumes the press, so onClick does not also fire. Only the artist and album
	 * cases return false, and only when there is no current track.
	 */
	@Override
	public final boolean onLongClick(View v) {
		if (v == albumArt){
			// The menu is built for the track looked up by the controller's current track id.
			ItemMenu.showMenu(MediaUtils.getTrackById(PlaybackController.getInstance().currentTrackId, getActivity()), getActivity());
		} else if (v == favoriteButton) {
			// Long-pressing play pauses and rewinds to 0, then shows the position the controller
			// reports afterwards.
			PlaybackController.getInstance().pause();
			PlaybackController.getInstance().seekTo(0);
			int position = PlaybackController.getInstance().getPosition();
			// Positions above this threshold are shown as formatTime(-1), and the time is marked
			// unknown.
			if(position > 1964800000) {
				elapsedText.setText(formatTime(-1));
				timeUnknown = true;
			} else {
				elapsedText.setText(formatTime(position));
			}
			progressBar.setProgress(position);
			
			if(AppUtils.hasJellyBean)
				pulseView(favoriteButton);
			
		} else if (v == leftButton) {
			PlaybackController.getInstance().seekForward();
			int position = PlaybackController.getInstance().getPosition();
			if(position > 1964800000) {
				elapsedText.setText(formatTime(-1));
				timeUnknown = true;
			} else {
				elapsedText.setText(formatTime(position));
			}
			progressBar.setProgress(position);
			
			if(AppUtils.hasJellyBean)
				pulseView(leftButton);
			
			// The seek keeps repeating: resumed is set, the interval becomes 500, and
			// fadeInRunnable is posted after that interval. Releasing the button clears resumed in
			// onTouch.
			resumed = true;
			updateInterval = 500;
			handler.postDelayed(fadeInRunnable, updateInterval);
		} else if (v == rightButton) {
			PlaybackController.getInstance().seekBackward();
			int position = PlaybackController.getInstance().getPosition();
			
			if(position>1964800000) {
				elapsedText.setText(formatTime(-1));
				timeUnknown = true;
			} else {
				elapsedText.setText(formatTime(position));
			}
			progressBar.setProgress(position);
			
			if(AppUtils.hasJellyBean)
				pulseView(rightButton);
			
			// Same pattern as the forward seek, but it posts repeatRunnable.
			resumed = true;
			updateInterval = 500;
			handler.postDelayed(repeatRunnable, updateInterval);
		} else if (artistText != null && v == artistText) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track == null) return false;
			ItemMenu.showMenu(ArtistQuery.findArtistByName(track.artist, getActivity()), getActivity());
		} else if (albumText != null && v == albumText) {
			Track track = MediaUtils.getCurrentTrack(getActivity());
			if(track == null) return false;
			
			ItemMenu.showMenu(AlbumHelper.getAlbumByName(track.album, getActivity()), getActivity());
		} else if ((repeatButton != null && v == repeatButton) || shuffleButton != null && v == shuffleButton ||
				shuffleText != null && v == shuffleText || repeatText != null && v == repeatText) {
			// A long press on any shuffle or repeat control opens the button-style dialog instead
			// of changing a mode.
			ButtonStyleSetting dialog = new ButtonStyleSetting();
			dialog.show(getActivity());
			return true;
		}
		return true;
	}
}
