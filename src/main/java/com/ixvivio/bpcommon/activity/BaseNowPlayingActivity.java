/*
 * Runs the now-playing screen around a sliding-up panel. Collapsed, the panel shows a small
 * controller; expanded, it shows a pager of fragments that subclasses supply through getFragments.
 * The panel callbacks fade the controller, pager, art image and progress bar in and out, and set
 * the sliding menu's touch mode. The background uses the accent colour, or blurred album art, or a
 * colour taken from the art; updateBackgroundForSong and the two AnimatedColorDrawable overlays
 * drive it. onResume registers with the shared PlaybackController and starts ProgressUpdater on a
 * new Handler, and onPause undoes both. initViews must run before the panel callbacks,
 * restoreState or reloadUI, because they use the views it looks up.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixvivio.blackplayer.helper.NavigationHelper;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.ControllerTheme;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.AnimatedColorDrawable;
import com.ixvivio.bpcommon.view.AnimationFactory;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.ixvivio.bpcommon.view.TextAnimation;
import com.ixvivio.bpcommon.view.ThemedView;
import com.music.app.free.player.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.tag.TagOptionSingleton;

public abstract class BaseNowPlayingActivity extends ThemedActivity
        implements View.OnTouchListener, PlayerStateListener, PanelSlideListener {
    protected static final ColorDrawable transparentDrawable = new ColorDrawable(0);
    /**
     * Starts true, so animateIn does nothing until something sets this to false. animateIn sets it
     * back to true before it starts, so each reset plays the entry animation once.
     */
    protected boolean animationDone = true;
    
    /**
     * Static, so it is shared by all instances. The home button opens the menu only while this is
     * false.
     */
    public static boolean menuOpen;
    
    public Drawable darkDrawable, lightDrawable;

    /**
     * These are null below Ice Cream Sandwich, and every use of either overlay sits behind a
     * hasIceCreamSandwich or hasKitKat check. restoreBackground installs transparentOverlay as the
     * window background and panelOverlay as the content container background.
     */
    protected final AnimatedColorDrawable transparentOverlay = AppUtils.hasIceCreamSandwich ? new AnimatedColorDrawable() : null;
    protected final AnimatedColorDrawable panelOverlay = AppUtils.hasIceCreamSandwich ? new AnimatedColorDrawable() : null;

    protected final Drawable progressDrawable = null;
    protected ProgressBar progressBar;
    protected View controllerLayout;
    public SlidingUpPanelLayout slidingPanel;
    public PlayerPagerAdapter pagerAdapter;
    protected FixedViewPager nowPlayingPager;
    public ViewGroup contentContainer;
    public ImageView playButton, prevButton, nextButton, shuffleButton;
    /**
     * A single runnable instance, so onPause removes exactly the callback that onResume posted.
     * ProgressUpdater reposts this same object each second.
     */
    protected final Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Created in onResume and set to null in onPause. ProgressUpdater checks it for null before
     * reposting, so the polling loop ends once the activity is paused.
     */
    protected Handler progressHandler;

    /**
     * When true, the panel callbacks leave the progress bar's alpha and visibility alone.
     */
    protected boolean progressHidden;
    public boolean fullscreenMode;

    /**
     * Album id used for the last blurred background. Setting it to -1 makes
     * updateBackgroundForSong rebuild the art for the next track that has an album. A null track
     * also maps to -1, so it matches the reset value and triggers no rebuild.
     */
    public int lastArtId = -1;
    
    public BitmapWrapperDrawable albumArt;
    public ControllerTheme preferences;
    public ContentListener contentListener;
    public ThemedView headerView;
    public ViewPager viewPager;
    public SongTextView songTitleView;
    public ImageView artImage;
    
    /**
     * Replaced in onCreate by the window colour from ViewThemeUtils. It is the fallback when there
     * is no art, and the window colour in blurred mode while the panel is collapsed.
     */
    public int accentColor = -1042666;

    /**
     * The two modes exclude each other: onCreate reads secondaryColorsEnabled from preferences
     * only when albumColorsEnabled is false.
     */
    public boolean secondaryColorsEnabled;
    public boolean albumColorsEnabled;

    public int iconSize;
    /**
     * Background colours of contentContainer that onTouch uses for the resting and pressed states.
     */
    public int normalColor, pressedColor;

    public static int panelOffsetV = 0, panelOffsetW = 0, panelOffsetY = 0;
    protected static int panelOffsetX = 0, panelOffsetZ = 0;

    /**
     * Static, so it outlives a single instance. It is saved in onSaveInstanceState and returned
     * from onRetainCustomNonConfigurationInstance. While it is 23, lastPlayedTime stops updating
     * and animateIn does nothing.
     */
    public static int currentPage;
    public static int themeIndex;
    public static boolean tabletLayout;
    public int scrollPosition = 0;

    public int pageSwitchCount = 0;

    // Animation
    public TextAnimation textAnimator;
    /**
     * setTextAnimation sets only one of textAnimator and textAnimation, chosen by API level.
     */
    public Animation textAnimation;

    /**
     * Wall-clock time in milliseconds of the last play event; it is not updated while currentPage
     * is 23.
     */
    public long lastPlayedTime;

    /**
     * Used by the panel and page callbacks to switch the menu between full-screen and margin touch
     * modes.
     */
    public abstract SlidingMenu getSlidingMenu();

    public abstract void toggleMenu();

    /**
     * Does nothing here; subclasses can override it to receive a VolumeListener.
     */
    public void setVolumeListener(VolumeListener listener) {}

    /**
     * Called from onTouch with 23, and from onActivityResult with the result code after its flag
     * bits are cleared.
     */
    public abstract void refreshPage(int position);

    /**
     * Raw list of Fragment objects for the now-playing pager. reloadUI calls it again to rebuild
     * the pages.
     */
    protected abstract List getFragments();

    /**
     * onResume calls this before it registers as a player listener, so the UI catches up on
     * playback changes made while the activity was paused.
     */
    protected abstract void updateMusicState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyForceEnglish(this);

        ColorTheme.applyNowPlayingTheme(this);
        
        // Read after applyNowPlayingTheme, then reused as the overlays' fallback colour and the
        // first window background.
        this.accentColor = ViewThemeUtils.getMainWindowColor(this);
        
        if (AppUtils.hasIceCreamSandwich) {
            this.transparentOverlay.fallbackColor = this.accentColor;
            this.panelOverlay.fallbackColor = this.accentColor;
        }
        
        getWindow().setBackgroundDrawable(new ColorDrawable(this.accentColor));

        // Sets jaudiotagger to its Android mode and turns off its java.util.logging output.
        TagOptionSingleton.getInstance().setAndroid(true);
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);

        this.albumColorsEnabled = UiPreferences.isAdaptiveBackground(this);
        if (!this.albumColorsEnabled)
            this.secondaryColorsEnabled = UiPreferences.isColorUi(this);

        if (AppUtils.isExtendedBuild)
            AppUtils.initExtendedBuild();

        // The hardware volume keys change music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setTitle("");
        setTextAnimation();
    }

    @Override
    protected void onDestroy() {
        Crouton.cancelAllCroutons();
        this.contentListener = null;

        // Only when the activity is really finishing, and not on a configuration change, is the
        // service told that the app has left the foreground; onResume sets the flag back.
        if (this.isFinishing()) {
            PlaybackService.appInForeground = false;
            PlaybackController.getInstance().notifyShuffleChanged(false);
        }

        this.headerView.setOnHeaderClickListener(null);

        if (AppUtils.hasJellyBeanMr1) {
            AppUtils.releaseRenderScript();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            // Home only opens the menu. While menuOpen is true, the press is still consumed but
            // nothing toggles.
            if (!BaseNowPlayingActivity.menuOpen)
                toggleMenu();
            break;
        case R.id.menu_search:
            NavigationHelper.openSearch(this);
            // Passing zero for both animations shows search without the default activity
            // transition.
            this.overridePendingTransition(0, 0);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        PlaybackService.appInForeground = true;
        SongLibrary.ensureServiceRunning(this);

        PlaybackController.getInstance().notifyShuffleChanged(true);

        this.updateMusicState();
        PlaybackController.getInstance().addListener((PlayerStateListener) this);

        // Polling starts only if a subclass has set progressBar. A new Handler is posted at once,
        // so the bar updates immediately and then every second.
        if (this.progressBar != null) {
            this.progressHandler = new Handler();
            this.progressHandler.post(this.progressUpdater);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Removes the listener and the pending update, then clears the handler so a
        // ProgressUpdater run already under way cannot repost itself.
        PlaybackController.getInstance().removeListener((PlayerStateListener) this);
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacks(progressUpdater);
            this.progressHandler = null;
        }
        super.onPause();
    }

    public final void setTextAnimation() {
        // API 14 and later get the animator from AnimationFactory; older versions get an Animation
        // from preferences.
        if (AppUtils.hasIceCreamSandwich) {
            this.textAnimator = AnimationFactory.createTextAnimation(this);
        } else {
            this.textAnimation = UiPreferences.getTextAnimation(this);
        }
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }
    
    @Override
    public void onMusicPlayed() {
        if (BaseNowPlayingActivity.currentPage != 23)
            this.lastPlayedTime = System.currentTimeMillis();
    }

    /**
     * Puts both overlays back as content and window backgrounds, replacing any crossfaded
     * drawable. Blend factor 0 matches the collapsed panel, which onPanelCollapsed also uses.
     */
    public final void restoreBackground() {
        if (AppUtils.hasIceCreamSandwich) {
            contentContainer.setBackgroundDrawable(this.panelOverlay);
            if (AppUtils.hasKitKat) {
                this.getWindow().setBackgroundDrawable(this.transparentOverlay);
                this.transparentOverlay.setBlendFactor(0.0f);
            }
        }
    }

    public final boolean isAlbumModeEnabled() {
        return this.secondaryColorsEnabled || this.albumColorsEnabled;
    }

    /**
     * Updates the background according to the enabled color mode.
     * @param track The current track, may be null
     */
    public final void updateBackgroundForSong(Track track) {
        if (this.albumColorsEnabled) {
            // Blur background mode
            int albumId = track != null ? track.albumId : -1;
            // Skips all work when the album has not changed; two tracks from album 7 in a row are
            // blurred only once. The id is stored before loading, so an album with no art is not
            // retried until lastArtId is reset.
            if (albumId != this.lastArtId) {
                this.lastArtId = albumId;

                BitmapWrapperDrawable art = this.albumArt;
                // Ids flagged in AlbumArt.badAlbumIds skip loading and keep the current albumArt
                // drawable.
                if (!AlbumArt.badAlbumIds.get(albumId)) {
                    art = AlbumArt.loadScaledArtwork(this, albumId, this.albumArt);
                }

                if (art != null) {
                    BitmapDrawable blurArt = AppUtils
                            .createBlurredBackground(art, this,
                                    !AppUtils.hasKitKat);
                    AppUtils.crossfadeViewBackground(this.contentContainer,
                            blurArt);

                    // On KitKat and later the window background also gets the blurred art, but
                    // only while the panel is expanded. While collapsed, the window keeps the
                    // accent colour that onPanelCollapsed sets.
                    if (AppUtils.hasKitKat && blurArt != null) {
                        if (this.slidingPanel != null
                                && this.slidingPanel.getPanelState() == PanelState.EXPANDED) {
                            // Also set the blurred art as window background
                            BitmapDrawable windowArt = new BitmapDrawable(this.getResources(),
                                    blurArt.getBitmap());
                            // This separate BitmapDrawable wraps the same bitmap, so the adaptive
                            // colour filter applies to the window copy and not to the drawable
                            // crossfaded into contentContainer.
                            windowArt.setColorFilter(AppUtils
                                    .getAdaptiveColorFilter(this));
                            AppUtils.crossfadeWindowBackground(getWindow(),
                                    windowArt);
                        }
                    }
                }
            }

        } else if (this.secondaryColorsEnabled) {
            // Adaptive color mode
            try {
                int albumId = track != null ? track.albumId : -1;

                // A value of -1 counts as not cached. Only then is art loaded and computeDarkColor
                // run, with accentColor used when no art is available.
                int color = AlbumArt.getCachedColor(albumId);
                if (color == -1) {
                    BitmapWrapperDrawable art = this.albumArt;
                    if (!AlbumArt.badAlbumIds.get(albumId)) {
                        art = AlbumArt.loadScaledArtwork(this, albumId, this.albumArt);
                    }
                    if (art == null)
                        color = this.accentColor;
                    else
                        color = AlbumArt.computeDarkColor(albumId, art);
                }

                // Sets the target colour on the overlays: the window overlay only on KitKat and
                // later, the panel overlay on Ice Cream Sandwich and later, matching what
                // restoreBackground installs.
                if (AppUtils.hasKitKat) {
                    this.transparentOverlay.setTargetColor(color);
                }
                if (AppUtils.hasIceCreamSandwich)
                    this.panelOverlay.setTargetColor(color);

            } catch (Throwable e) {
                // Because the catch takes Throwable, any failure while loading art or extracting
                // colour is logged instead of propagating.
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Sets the padding on the control buttons
     * @param amount The amount of padding on each button
     */
    public final void setMaterialButtonsPadding(int amount, boolean tabletLayout) {
        MaterialTheme.applyIconPadding(this.prevButton, amount);
        MaterialTheme.applyIconPadding(this.playButton, amount);
        MaterialTheme.applyIconPadding(this.nextButton, amount);
    }
    
    /**
     * Shows pressedColor while a finger is down on the watched view and restores the background
     * afterwards. In album mode the current drawable is kept in savedBackground on down and put
     * back on up or cancel, because setBackgroundColor replaces it. Only up calls refreshPage(23).
     * Down, up and cancel return true so the view keeps getting the gesture; other actions return
     * false.
     */
    @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Button was pressed, show touched overlay
            if (this.isAlbumModeEnabled()) {
                this.savedBackground = this.contentContainer.getBackground();
            }
            this.contentContainer.setBackgroundColor(this.pressedColor);

        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.contentContainer.setBackgroundColor(this.normalColor);
            // An outside touch restores normalColor but returns false, so the event is not
            // consumed.
            return false;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Button was not held, change page and hide overlay.
            this.refreshPage(23);
            
            // Needs both album mode and a saved drawable; otherwise the plain normalColor is used.
            if (this.isAlbumModeEnabled() && this.savedBackground != null) {
                this.contentContainer.setBackgroundDrawable(this.savedBackground);
                this.savedBackground = null;
            } else {
                this.contentContainer.setBackgroundColor(this.normalColor);
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Button was held, hide overlay.
            if (this.isAlbumModeEnabled()) {
                this.contentContainer.setBackgroundDrawable(this.savedBackground);
                this.savedBackground = null;
            } else {
                this.contentContainer.setBackgroundColor(this.normalColor);
            }
        } else
            return false;
        return true;
    }

    /**
     * Holds contentContainer's background from ACTION_DOWN until the matching up or cancel, and is
     * cleared after each restore.
     */
    private Drawable savedBackground;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save current page
        outState.putInt("currentPage", BaseNowPlayingActivity.currentPage);
        
        // Save panel information
        {
            // Saves the panel's own state and the pager page; restoreState reads both keys back.
            outState.putParcelable("sliding_panel", this.slidingPanel.onSaveInstanceState());
            
            if (this.nowPlayingPager != null) {
                int currentUpPage = this.nowPlayingPager.getCurrentItem();
                outState.putInt("slide_up_position", currentUpPage);
            }
        }
    }

    /**
     * Does nothing when state is null. Otherwise it restores the panel, then calls onPanelExpanded
     * or onPanelCollapsed directly so alpha, visibility and touch mode match the restored state.
     */
    public final void restoreState(Bundle state) {
        if (state != null) {
            Parcelable parcel = state.getParcelable("sliding_panel");

            if (parcel != null) {
                this.slidingPanel.onRestoreInstanceState(parcel);
            }

            if (this.slidingPanel.getPanelState() == PanelState.EXPANDED) {
                this.onPanelExpanded(this.slidingPanel);
            } else {
                this.onPanelCollapsed(this.slidingPanel);
            }
            // getInt returns 0 when the key is missing, for example when nowPlayingPager was null
            // at save time.
            if (this.nowPlayingPager != null)
                this.nowPlayingPager.setCurrentItem(state.getInt("slide_up_position"));
        }
    }

    @Override
    public void reloadUI() {
        // Resetting to -1 makes the next updateBackgroundForSong rebuild the art for any track
        // that has an album.
        this.lastArtId = -1;

        try {
            // The page is read before the adapter changes and set again afterwards, so the user
            // stays on the same page.
            int lastPage = this.nowPlayingPager.getCurrentItem();

            if (this.nowPlayingPager.getAdapter() != null
                    && this.nowPlayingPager.getAdapter() instanceof NowPlayingPagerAdapter) {

                NowPlayingPagerAdapter adapter = ((NowPlayingPagerAdapter) this.nowPlayingPager
                        .getAdapter());
                // An existing adapter is updated in place. peekEnabled is false whenever
                // AppUtils.isEnabled is set, and otherwise follows the reduce-queue-width
                // preference.
                adapter.peekEnabled = AppUtils.isEnabled ? false
                        : UiPreferences.isReduceQueueWidth(this);
                adapter.setFragments(this.getFragments());
            } else {
                NowPlayingPagerAdapter adapter = new NowPlayingPagerAdapter(
                        this.getSupportFragmentManager(),
                        AppUtils.isEnabled ? false : UiPreferences.isReduceQueueWidth(this));
                adapter.setFragments(this.getFragments());
                this.nowPlayingPager.setAdapter(adapter);
            }
            NavigationHelper.applyFixedPagerTransformer(this.nowPlayingPager, this);
            this.nowPlayingPager.setCurrentItem(lastPage);

            // Replays the callback for the current panel state; any state other than expanded or
            // collapsed gets no call.
            PanelState state = this.slidingPanel.getPanelState();

            if (state == PanelState.EXPANDED) {
                this.onPanelExpanded(this.controllerLayout);
            } else if (state == PanelState.COLLAPSED) {
                this.onPanelCollapsed(this.controllerLayout);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the rebuild shows a toast and restarts the activity
            // with its own intent. The dialog check below still runs afterwards.
            AppUtils.showToast((Context) this, "Error refreshing interface, trying to restart.");

            // Restart the activity
            Intent mIntent = this.getIntent();
            this.finish();
            this.startActivity(mIntent);
        }

        // On Jelly Bean and later, an open BrowseAlbumDialogFragment tagged "dialog" is dismissed
        // and replaced by a new one with the same arguments, shown through a transaction with
        // custom animations.
        if (AppUtils.hasJellyBean) {
            try {
                FragmentTransaction ft = this.getSupportFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);

                // Check if we have a dialog shown
                Fragment fragment = this.getSupportFragmentManager()
                        .findFragmentByTag("dialog");
                if (fragment != null && fragment instanceof BrowseAlbumDialogFragment) {
                    // Recreate the dialog fragment
                    Bundle args = fragment.getArguments();
                    ((BrowseAlbumDialogFragment) fragment).dismiss();
                    BrowseAlbumDialogFragment newFrag = new BrowseAlbumDialogFragment();
                    newFrag.setArguments(args);
                    newFrag.show(ft, "dialog");
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        // fullscreenMode is re-read from preferences on every reload.
        this.fullscreenMode = UiPreferences.isTrackMusic(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // For request 421 (RESULT_CANCELED, 0, is excluded), the UI reloads when every bit of
        // 0x0f000000 is set. That nibble is then cleared to get the page: 0x0f000005 reloads and
        // refreshes page 5, while 0x00000005 only refreshes page 5.
        if (requestCode == 421 && resultCode != RESULT_CANCELED) {
            // Request code for settings result, these bits mark a theme result
            if ((resultCode & 0x0f000000) == 0x0f000000) {
                reloadUI();
            }

            this.refreshPage(resultCode & 0xf0ffffff);
        } else if ((requestCode == 422 || requestCode == 290) && resultCode == RESULT_OK) {
            reloadUI();
        } else if (AppUtils.hasKitKat) {
            // On KitKat and later, request 423 returns a tree URI. It is stored under sd_card_uri,
            // and a persistable permission is taken using only the read and write grant flags from
            // the result intent, so access survives restarts.
            if (resultCode == RESULT_OK && requestCode == 423) {
                Uri treeUri = imageReturnedIntent.getData();
                TagEditorDialog.saveUriPreference(this, "sd_card_uri", treeUri);
                int takeFlags = (imageReturnedIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                AppUtils.showToastWithDuration(this, "SD-Card set", 1);
            }
        }

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * @return The view pager containing now playing fragments
     */
    public final FixedViewPager getNowPlayingPager() {
        return this.nowPlayingPager;
    }

    /**
     * Looks up the panel, controller and pager, installs a new adapter, page listener and
     * transformer, and registers this activity as the panel slide listener. On API 14 and later
     * the pager starts transparent because the panel starts collapsed; onPanelSlide fades it in.
     */
    @SuppressLint("NewApi")
    public final void initViews() {
        // Find sliding panel
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_layout);
        this.controllerLayout = findViewById(R.id.layout_musiccontroller);

        this.nowPlayingPager = (FixedViewPager) findViewById(R.id.viewpager_nowplaying);

        NowPlayingPagerAdapter adapter = new NowPlayingPagerAdapter(
                this.getSupportFragmentManager(),
                AppUtils.isEnabled ? false : UiPreferences.isReduceQueueWidth(this));
        adapter.setFragments(this.getFragments());

        NavigationUtils.applyPagerTransformer(this.nowPlayingPager, this);
        this.nowPlayingPager.setAdapter(adapter);
        this.nowPlayingPager
                .setOnPageChangeListener(new NowPlayingPageChangeListener(this));

        // Set alpha to 0 since interface is collapsed
        if (AppUtils.hasIceCreamSandwich)
            this.nowPlayingPager.setAlpha(0);

        if (!AppUtils.hasJellyBeanMr1) {
            // Parallax is turned off below API 17.
            this.slidingPanel.setParalaxOffset(0);
        }
        this.slidingPanel.setShadowHeight(0);
        this.slidingPanel.setPanelSlideListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (AppUtils.hasIceCreamSandwich) {
            float invSlide = 1 - slideOffset;

            // Hide ViewPager
            if (slideOffset < 0.06) {
                if (this.nowPlayingPager.getVisibility() != View.GONE)
                    this.nowPlayingPager.setVisibility(View.GONE);
            } else {
                if (this.nowPlayingPager.getVisibility() != View.VISIBLE) {
                    this.nowPlayingPager.setVisibility(View.VISIBLE);
                }
            }

            // The progress bar fades out as the panel opens; at offset 0.25 its alpha is 0.75.
            if (this.progressBar != null && !this.progressHidden) {
                this.progressBar.setAlpha(invSlide);
            }

            // On API 17 and later the art stays opaque for the first half of the slide, then fades
            // over the second half while the KitKat colour overlay blends in. At offset 0.75,
            // normS is 0.5, so the art alpha and the blend factor are both 0.5.
            if (AppUtils.hasJellyBeanMr1) {
                // Fade art overlays
                if (slideOffset < 0.5f) {
                    if (AppUtils.hasKitKat && this.secondaryColorsEnabled) {
                        this.transparentOverlay.setBlendFactor(0.0f);
                    }
                    this.artImage.setAlpha(1.0f);
                } else {
                    float normS = (slideOffset - 0.5f) / 0.5f;
                    float normI = 1.0f - normS;
                    this.artImage.setAlpha(normI);
                    if (AppUtils.hasKitKat && this.secondaryColorsEnabled) {
                        this.transparentOverlay.setBlendFactor(normS);
                    }
                }
            } else {
                this.artImage.setAlpha(1.0f);
            }

            // Smoothly change alpha between viewpager and controller
            if (slideOffset < 0.35f) {
                float normS = slideOffset / 0.35f;
                float normI = 1.0f - normS;
                this.controllerLayout.setAlpha(normI);
                this.nowPlayingPager.setAlpha(normS);
            } else {
                this.controllerLayout.setAlpha(0);
                this.nowPlayingPager.setAlpha(1);
            }

        } else {
            // Before API 14 there is no alpha, so any slide just shows the pager and hides the
            // controller.
            if (this.nowPlayingPager.getVisibility() != View.VISIBLE) {
                this.nowPlayingPager.setVisibility(View.VISIBLE);
            }

            if (this.controllerLayout.getVisibility() != View.INVISIBLE) {
                this.controllerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPanelExpanded(View panel) {
        // Puts the views into the fully open state. In blurred mode on KitKat, it blurs the
        // current track's art again as the window background and leaves lastArtId unchanged.
        if (this.nowPlayingPager.getVisibility() != View.VISIBLE) {
            this.nowPlayingPager.setVisibility(View.VISIBLE);
        }

        if (AppUtils.hasIceCreamSandwich) {
            this.controllerLayout.setAlpha(0.0f);
            this.artImage.setAlpha(0.0f);
            this.nowPlayingPager.setAlpha(1);

            if (AppUtils.hasKitKat && this.secondaryColorsEnabled) {
                this.transparentOverlay.setBlendFactor(1.0f);
            } else if (AppUtils.hasKitKat && this.albumColorsEnabled) {
                Track track = MediaUtils.getCurrentTrack(this);
                if (track != null) {
                    int albumId = track.albumId;
                    BitmapWrapperDrawable art = this.albumArt;
                    if (!AlbumArt.badAlbumIds.get(albumId)) {
                        art = AlbumArt.loadScaledArtwork(this, albumId, this.albumArt);
                    }

                    if (art != null) {
                        BitmapDrawable drawable = AppUtils.createBlurredBackground(art, this, false);
                        AppUtils.crossfadeWindowBackground(getWindow(), drawable);
                    }
                }
            }
        } else {
            if (this.controllerLayout.getVisibility() != View.INVISIBLE) {
                this.controllerLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (!this.progressHidden && this.progressBar != null) {
            if (AppUtils.hasIceCreamSandwich) {
                this.progressBar.setAlpha(0);
            } else {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        // Panel dragging is turned off while expanded and turned back on in onPanelCollapsed. The
        // menu's touch mode here follows nowPlayingPager's page, whereas updateTouchMode reads
        // viewPager.
        this.slidingPanel.setTouchEnabled(false);
        switch (this.nowPlayingPager.getCurrentItem()) {
        case 0:
            this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            break;
        default:
            this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPanelCollapsed(View panel) {
        // Undoes onPanelExpanded: the controller and art become opaque, the blend factor returns
        // to 0, and in blurred mode the window crossfades back to accentColor.
        if (AppUtils.hasIceCreamSandwich) {
            this.controllerLayout.setAlpha(1.0f);
            this.artImage.setAlpha(1.0f);

            if (AppUtils.hasKitKat && this.secondaryColorsEnabled) {
                this.transparentOverlay.setBlendFactor(0);
            } else if (AppUtils.hasKitKat && this.albumColorsEnabled) {
                AppUtils.crossfadeWindowBackground(getWindow(),
                        new ColorDrawable(this.accentColor));
            }
        }

        if (this.controllerLayout.getVisibility() != View.VISIBLE) {
            this.controllerLayout.setVisibility(View.VISIBLE);
        }

        // The pager is hidden unconditionally, even before API 14.
        this.nowPlayingPager.setVisibility(View.GONE);
        this.slidingPanel.setTouchEnabled(true);

        if (!this.progressHidden && this.progressBar != null) {
            if (AppUtils.hasIceCreamSandwich) {
                this.progressBar.setAlpha(1.0f);
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        this.updateTouchMode();
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    /**
     * Needs viewPager and the sliding menu to be non-null. Page 0 allows full-screen menu swipes;
     * any other page allows only the margin.
     */
    public final void updateTouchMode() {
        switch (this.viewPager.getCurrentItem()) {
        case 0:
            this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            break;
        default:
            this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            break;
        }
    }

    /**
     * Sets the padding on the control buttons
     */
    public final void setDarkPadding() {
        // Padding is 2.4 times iconSize, truncated to an int; iconSize 10 gives 24 on each side of
        // the previous, play and next buttons.
        int padding = (int) (iconSize * 2.4f);
        this.prevButton.setPadding(padding, padding, padding, padding);
        this.playButton.setPadding(padding, padding, padding, padding);
        this.nextButton.setPadding(padding, padding, padding, padding);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Carries the static currentPage across a configuration change as a boxed Integer.
        return BaseNowPlayingActivity.currentPage;
    }

    public final void animateIn() {
        // Never runs on page 23. The container slides up by its own height while fading in over
        // 500 ms, and artImage slides the same distance without fading and is then made visible.
        if (this.contentContainer != null
                && BaseNowPlayingActivity.currentPage != 23 && !this.animationDone) {
            this.animationDone = true;

            AnimationSet as = new AnimationSet(true);
            as.addAnimation(new TranslateAnimation(0, 0, this.contentContainer
                    .getHeight(), 0));
            as.addAnimation(new AlphaAnimation(0f, 1f));
            as.setDuration(500);
            as.setInterpolator(new DecelerateInterpolator());
            as.setAnimationListener(new AnimationEndListener(this));
            this.contentContainer.startAnimation(as);

            if (this.artImage != null) {
                TranslateAnimation ta = new TranslateAnimation(0, 0,
                        this.contentContainer.getHeight(), 0);
                ta.setDuration(500);
                ta.setInterpolator(new DecelerateInterpolator());
                this.artImage.startAnimation(ta);
            }

            if (this.artImage != null) {
                this.artImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a volume key notifies the player listeners; the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            PlaybackController.getInstance().notifyPlayerUpdate();

        return super.onKeyUp(keyCode, event);
    }
}
