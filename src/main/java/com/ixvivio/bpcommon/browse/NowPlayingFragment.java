/*
 * Drives an abstract now-playing screen fragment from the shared PlaybackController singleton and
 * the default shared preferences. updateNowPlaying fills the title, artist, album, times and cover
 * art, and remembers the last track and album ids so repeated calls for the same track do nothing
 * and the same album's art is not decoded twice. The seek-bar callbacks show a floating time
 * bubble while dragging and seek on release, and two optional quick-action buttons take their
 * action codes from preferences. A lyrics overlay and a repeat/shuffle bar are built lazily into
 * the layout_controller_album RelativeLayout the first time they are shown, while the static
 * bottomBarShown and lyricsShown flags keep visibility across instances. Subclasses supply
 * setLyricsState and must bind titleText, artistText, albumArt, elapsedText, durationText and
 * favoriteButton before updateNowPlaying runs, since those are used without null checks.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.BaseColorActivity;
import com.ixvivio.bpcommon.activity.NowPlayingBaseActivity;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.ControllerThemeBase;
import com.ixvivio.bpcommon.theme.MinimalisticTheme;
import com.ixvivio.bpcommon.theme.Stock2Theme;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.AccentedSeekBar;
import com.ixvivio.bpcommon.view.AnimationFactory;
import com.ixvivio.bpcommon.view.CoverFlipView;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.OnSongSelectedListener;
import com.ixvivio.bpcommon.view.TextAnimation;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;

public abstract class NowPlayingFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener, OnSongSelectedListener {
    
	/**
	 * Only read by ensureActivity: while true, ensureActivity skips its getActivity call.
	 */
	public boolean activityPending;
	
	/**
	 * When non-null, updateNowPlaying never loads art into albumArt itself and only records the
	 * album id (when scrollOnTrackChange is set).
	 */
	public CoverFlipView coverFlipView;

	/**
	 * Checked in updateBottomBar: MinimalisticTheme and Stock2Theme dim different text views while
	 * the repeat/shuffle bar is shown.
	 */
	public ControllerThemeBase themeHelper;
	/**
	 * Static, so shared by every instance; holds the last decoded album art so KitKat+ decoding
	 * can reuse its memory as inBitmap. The GC may clear it at any time, so each use checks get()
	 * and isRecycled first.
	 */
	public static SoftReference<Bitmap> cachedBitmap;
	public ImageView albumArt;
 	/**
 	 * Built on first need by ensureDefaultCover and then kept for the fragment's life.
 	 */
 	public BitmapWrapperDrawable defaultCover;
 	
	public ImageView leftButton, rightButton;
	public SeekBar progressBar;
	public LinearLayout controllerLayout;
	protected LinearLayout bottomBar;
	
	public TextView elapsedText, durationText;
	public TextView artistText, titleText, albumText;
	protected TextView infoText, trackCountText, lyricsText;
	protected ScrollView lyricsScroll;
	public TextView repeatText, shuffleText;
	public ImageView favoriteButton, repeatButton, shuffleButton;
	protected ImageView favoriteAction1Button,  favoriteAction2Button;
	public TextView seekTimeBubble;
	
	public Animation titleAnimation;
	public Animation artistAnimation;
	@Nullable
	protected AccentedSeekBar volumeSeekBar;
	
	/**
	 * Created only on Ice Cream Sandwich and later; when present it replaces titleAnimation and
	 * artistAnimation in updateNowPlaying.
	 */
	protected TextAnimation textAnimator;
	
	public Drawable favoriteIconOn, favoriteIconOff;
	/**
	 * Chooses the default_album_big resource over DefaultImages' grid album image in
	 * ensureDefaultCover.
	 */
	public boolean useDefaultCover;
	protected Drawable  repeatAllIcon, repeatOneIcon, shuffleIcon;
	/**
	 * Static album id of the cover last shown. It is reset to -2 when no track is loaded, so the
	 * next track's album counts as new (unless its id is -2 itself) and its art is loaded.
	 */
	public static int lastCoverId = -2;
	public long lastUpdateMillis; 
	/**
	 * animateTrackChange gates both cover loading (without a coverFlipView) and the title/artist
	 * animations; coverMissing keeps consecutive bad albums from re-setting the default cover.
	 */
	public boolean animateTrackChange, scrollAllowed, 
			quickActionsHidden, scrollOnTrackChange, coverMissing, positionReset;
	/**
	 * Set while the user drags; the pre-Jelly Bean branch of onStopTrackingTouch only animates the
	 * bubble out when it is set, then clears it.
	 */
	protected boolean seekBarChanged;

	protected Vibrator vibrator;
	public static final Interpolator strongDecelerateInterpolator = new DecelerateInterpolator(1.9F);	
	protected static final Interpolator mildDecelerateInterpolator = new DecelerateInterpolator(1.5F);
	
	/**
	 * Static, so it outlives this instance; onResume calls setLyricsState(true) when it is set.
	 */
	public static boolean bottomBarShown = false;
	public static boolean lyricsShown = false;
	
	public Handler handler;	
	public int pendingSeek, updateInterval = 500;
	/**
	 * updateNowPlaying refreshes the track display only when PlaybackController.currentTrackId
	 * differs from lastTrackId; -1 marks "no track".
	 */
	protected int lastTrackId, favoriteAction1Type, favoriteAction2Type;
	protected boolean showAlbumInfo;
	/**
	 * timeUnknown is set by updateNowPlaying when a new track's duration is below 10 or above
	 * 316000000.
	 */
	public boolean resumed = false,  timeUnknown = false;

	public boolean lyricsAvailable, autoCollapse;
	
	public final Runnable updateRunnable = new PlaybackProgressUpdater(this);
	protected final Runnable fadeOutRunnable = new ProgressUpdater(this);
	public final Runnable fadeInRunnable = new PlaybackTickRunnable(this);
	public final Runnable repeatRunnable = new SecondaryTickRunnable(this);
	
	public String[] menuItems = new String[]{"Add to Playlist", "Album", "Artist", "Delete", "Edit", "Share", "Favorite", "Show Lyrics", "Edit Lyrics", "Open Search", "Sleep Timer", "Equalizer", "Use as Ringtone", "Open QuickLyric" };
	
	/**
	 * On Jelly Bean and later, scales the view to 1.4x over 15 ms with an overshoot, then hands
	 * off to ScaleUpRunnable at the end; on older versions nothing happens.
	 */
	@TargetApi(16)
	public final void pulseView(final View v){
		if (AppUtils.hasJellyBean) {
	        v.animate()
	                .scaleX(1.4F)
	                .scaleY(1.4F)
	                .setInterpolator(new OvershootInterpolator())
	                .setDuration(15)
	                .withEndAction(new ScaleUpRunnable(this, v))
	                .start();
		}
	}

	/**
	 * Wires both optional quick-action buttons and may append volume controls to the root view.
	 * super.onActivityCreated is called only at the end, after this setup.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The text animator needs Ice Cream Sandwich; below that textAnimator stays null and
		// updateNowPlaying falls back to titleAnimation/artistAnimation.
		if (AppUtils.hasIceCreamSandwich) textAnimator = AnimationFactory.createTextAnimation(getActivity());
		this.showAlbumInfo = UiPreferences.isShowAlbumTitle(getActivity());
		favoriteAction1Button = (ImageView) getView().findViewById(R.id.btn_nowplaying_favorite_action1);
		
		// The button is optional in the layout. The type field must be set before
		// updateFavoriteIcon, because updateFavoriteAlpha reads the field, not the preference.
		if (favoriteAction1Button != null) {
			favoriteAction1Button.setOnClickListener(this);
			favoriteAction1Button.setOnLongClickListener(this);
			this.favoriteAction1Type = getFavoriteAction(1);
			updateFavoriteIcon(1);
		}

		favoriteAction2Button = (ImageView) getView().findViewById(R.id.btn_nowplaying_favorite_action2);
		if (favoriteAction2Button != null) {
			favoriteAction2Button.setOnClickListener(this);
			favoriteAction2Button.setOnLongClickListener(this);
			this.favoriteAction2Type = getFavoriteAction(2);
			updateFavoriteIcon(2);
		}
		
		// A TextView must be selected for marquee scrolling to run when its ellipsize mode is
		// marquee.
		if (titleText != null) titleText.setSelected(true);
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Off by default and portrait only; landscape never gets volume controls.
		if (p.getBoolean("show_volume_controls", false) && AppUtils.isPortrait(getResources())) {
			LinearLayout volumeLayout = createVolumeControls();
			if (volumeLayout != null) {
				View v = getView();
				// Controls are attached only if the root is a LinearLayout; otherwise they are
				// dropped, though volumeSeekBar has already been assigned.
				if (v!= null && v instanceof LinearLayout) {
					((LinearLayout) v).addView(volumeLayout,  new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(46, getActivity())));
					
					final int EXTRA_PADDING = AppUtils.dpToPixels(14, getActivity());
					// Child 0 is the volume-down button and child 2 the volume-up button; child 1,
					// the seek bar, gets no extra padding.
					View v0 = volumeLayout.getChildAt(0);
					if (v0 != null) v0.setPadding(EXTRA_PADDING, EXTRA_PADDING, EXTRA_PADDING, EXTRA_PADDING);
					View v2 = volumeLayout.getChildAt(2);
					if (v2 != null) v2.setPadding(EXTRA_PADDING, EXTRA_PADDING, EXTRA_PADDING, EXTRA_PADDING);
				}
			}
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Creates and returns the volume controls view, or null when the activity is null.
	 */
	private LinearLayout createVolumeControls() {
		// Builds a horizontal row: volume-down button, seek bar and volume-up button, each 46dp
		// tall. The seek bar's max is the music stream's max volume, so one step equals one volume
		// level and updateVolumeSlider can set progress straight from getStreamVolume.
		if (getActivity() == null) return null;
		
		final int buttonSizePx = AppUtils.dpToPixels(46, getActivity());
		LinearLayout volumeControls = new LinearLayout(getActivity());
		volumeControls.setOrientation(LinearLayout.HORIZONTAL);
		
		final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		ImageView volLeft = new ImageView(getActivity());
		volLeft.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		volLeft.setImageResource(R.drawable.ic_action_volume_down);
		volLeft.setAlpha(100);
		volLeft.setBackgroundResource(R.drawable.selector_bluebutton);
		volLeft.setOnClickListener(new VolumeDownListener(this, audioManager));
		volumeControls.addView(volLeft, new LinearLayout.LayoutParams(buttonSizePx, buttonSizePx));
		
        volumeSeekBar = new AccentedSeekBar(getActivity());
        // Zero width with weight 1 makes the seek bar take all space left between the two
        // fixed-size buttons.
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(0, buttonSizePx, 1);
        volumeControls.addView(volumeSeekBar, seekBarParams);
        
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
        // On Lollipop and later the thumb is a transparent drawable; earlier it is set to null.
        volumeSeekBar.setThumb(AppUtils.hasLollipop ? new ColorDrawable(Color.TRANSPARENT) : null);
        
        ImageView volRight = new ImageView(getActivity());
        volRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        volRight.setImageResource(R.drawable.ic_action_volume_up);
        volRight.setAlpha(100);
        volRight.setBackgroundResource(R.drawable.selector_bluebutton);
        volRight.setOnClickListener(new VolumeUpListener(this, audioManager));
        volumeControls.addView(volRight, new LinearLayout.LayoutParams(buttonSizePx, buttonSizePx));

		return volumeControls;
	}
	
	protected abstract void setLyricsState(boolean b);
	
	/**
	 * Stays false until setLyricsVisible has created lyricsScroll.
	 */
	public final boolean isLyricsShowing(){
		return lyricsScroll != null && lyricsScroll.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Does nothing until setLyricsVisible has created lyricsText. It scrolls back to the top on
	 * each call, and both null and empty lyrics show the "not found" string.
	 */
	private void updateLyrics(){
		if ( lyricsText != null) {
			final Track t = MediaUtils.getCurrentTrack(getActivity());
			String lyrics = MediaUtils.getLyrics(t);
			if (lyricsScroll != null) lyricsScroll.scrollTo(0, 0);
			if (lyrics == null || lyrics.length() == 0) {
				lyricsText.setText(R.string.Lyrics_no_found);
			} else {
				lyricsText.setText(lyrics);
			}
		}
	}
	
	public final void ensureActivity(){
		if (!activityPending) getActivity();
	}
	
	/**
	 * Refreshes the whole display from PlaybackController. It does real work only when the current
	 * track id changes, so calling it often is cheap. The favorite button icon follows the
	 * controller's playing flag on every call.
	 */
	public final void updateNowPlaying() {
		final PlaybackController c = PlaybackController.getInstance();
		if (c.playing) {
			this.favoriteButton.setImageDrawable(favoriteIconOn);
		} else {
			this.favoriteButton.setImageDrawable(favoriteIconOff);
		}
		
		final int id = c.currentTrackId;
		// No track: lastCoverId is reset to -2 so the next album's art loads, and all fields go to
		// placeholders.
		if (id == -1) {
			lastTrackId = -1;
			lastCoverId = -2;
			titleText.setText(R.string.No_Track_Loaded);
			artistText.setText("");
			if (albumText != null) albumText.setText("");
			ensureDefaultCover();
			albumArt.setImageDrawable(defaultCover);
			elapsedText.setText("0:00");
			durationText.setText("0:00");
			
		} else if (id != lastTrackId) {
			// Storing the id first means a later call with the same id skips everything below,
			// including the null-track fallback.
			lastTrackId = id;
			final int duration = c.getDuration();
			// formatTime truncates to whole seconds, e.g. 185000 gives "3:05".
			durationText.setText(formatTime(duration));
			
			// Durations outside a plausible range are marked as unknown
			if (duration < 10 || duration > 316000000) { 
				// Only set here; a plausible duration does not clear it.
				this.timeUnknown = true;
			}
			if (isLyricsShowing()) updateLyrics();
			final Track t = MediaUtils.getCurrentTrack(getActivity());
			if (t != null ) {
				final int albumId = t.albumId;
				if (coverFlipView != null) {
					// With a cover-flip view only the album id is recorded, and only when
					// scrollOnTrackChange is on; albumArt is left untouched.
					if (scrollOnTrackChange && lastCoverId != albumId) {
						ensureActivity();
						lastCoverId = albumId;
					}
				} else {
					// Without animateTrackChange no cover is loaded and lastCoverId is not
					// updated.
					if (animateTrackChange) { 
						if (lastCoverId != albumId ) {
							if (scrollOnTrackChange) ensureActivity();
							// New album, check if its cover can be loaded
							if (!AlbumArt.badAlbumIds.get(albumId)) {
								coverMissing = false;
								
								// KitKat and later: decode as RGB_565 and, if the cached bitmap is
								// still alive, ask the decoder to reuse its memory; inMutable is
								// set alongside inBitmap.
								if (AppUtils.hasKitKat) {
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inPreferredConfig = Bitmap.Config.RGB_565;
									if (cachedBitmap != null && cachedBitmap.get() != null
											&& !cachedBitmap.get().isRecycled()) opts.inBitmap = cachedBitmap.get();
									opts.inMutable = true;
									
									try {
										Bitmap bmp = AlbumArt.loadAlbumArtWithOptions(getActivity(), albumId, opts);
										if (bmp == null) {
											ensureDefaultCover();
											albumArt.setImageDrawable(defaultCover);
											coverMissing = true;
										} else {
											albumArt.setImageBitmap(bmp);
											cachedBitmap = new SoftReference<Bitmap>(bmp);
										}
									} catch (IllegalArgumentException e) {
										Bitmap bmp = AlbumArt.loadAlbumArtForDisplay(getActivity(), albumId);
										if (bmp != null) {
											albumArt.setImageBitmap(bmp);
											cachedBitmap = new SoftReference<Bitmap>(bmp);
										} else {
											ensureDefaultCover();
											albumArt.setImageDrawable(defaultCover);
											coverMissing = true;
										}
									} catch (Throwable e) {
										AppUtils.logException(e);
										ensureDefaultCover();
										albumArt.setImageDrawable(defaultCover);
										coverMissing = true;
									}
									
								} else {
									// Before KitKat nothing is cached, so cachedBitmap is never
									// written on this path.
									Bitmap bmp = AlbumArt.loadAlbumArtForDisplay(getActivity(), albumId);
									if (bmp != null) {
										albumArt.setImageBitmap(bmp);
									} else {
										ensureDefaultCover();
										albumArt.setImageDrawable(defaultCover);
										coverMissing = true;
									}
								}
							} else if (!coverMissing) {
								// A bad album: the default is set only if the previous cover was
								// not already missing, so a run of bad albums sets it once.
								coverMissing = true;
								ensureDefaultCover();
								albumArt.setImageDrawable(defaultCover);
							}
						}
						// Recorded even when the album did not change, so the next track from the
						// same album skips the decode.
						lastCoverId = albumId;
					}
				}
				
				if (animateTrackChange) {
					// textAnimator takes priority; the older Animation pair is reset and restarted
					// only when both exist.
					if (textAnimator != null) {
						textAnimator.play(titleText);
					} else if (titleAnimation != null && artistAnimation != null) {
						artistAnimation.reset();
						titleAnimation.reset();
						titleText.startAnimation(titleAnimation);	
						artistText.startAnimation(artistAnimation);				
					}
				}
				titleText.setText(t.title);
				// Captured before the artist text is replaced, so the animator plays only when the
				// shown artist line really changes.
				CharSequence cs = artistText.getText();
				
				// Three layouts: album in its own view; without albumText and with a non-empty
				// album, "Artist - Album" in the artist view (e.g. "A" and "B" give "A - B");
				// otherwise the artist alone.
				if (showAlbumInfo && albumText != null) {
					albumText.setText(t.album);
					if (artistText != null) {
						if (textAnimator != null && ( cs == null || !cs.equals(t.artist))) textAnimator.play(artistText);
						artistText.setText(t.artist);		
					}
				} else if (showAlbumInfo && t.album != null && t.album.length() > 0 &&  artistText != null) {
					String abartist = t.artist + " - " + t.album;
					artistText.setText(abartist);
					if (textAnimator != null && ( cs == null || !cs.equals(abartist))) textAnimator.play(artistText);
				} else {
					artistText.setText(t.artist);
				}
				
				if (infoText != null) infoText.setText(MediaUtils.getAudioInfo(t));
				if (trackCountText != null) {
					final PlaybackController queueController = PlaybackController.getInstance();
					// Shows queue position over queue size, e.g. "3/12".
					trackCountText.setText(
							queueController.getQueueIndex() 
							+ "/" 
							+ queueController.getQueueSize());
				}
				
				// Favorite alpha depends on the current track, so it is refreshed for each new
				// track.
				if (favoriteAction1Button != null) updateFavoriteAlpha(1);
				if (favoriteAction2Button != null) updateFavoriteAlpha(2);
			} else {
				// Track id set but no Track object: show placeholders, as in the no-track case.
				titleText.setText(R.string.No_Track_Loaded);
				artistText.setText("");
				if (albumText != null) albumText.setText("");
				if (infoText != null) infoText.setText("");
				if (defaultCover == null) ensureDefaultCover();

				albumArt.setImageDrawable(defaultCover);
				elapsedText.setText("0:00");
				durationText.setText("0:00");
			}
		}
	}


	@Override
	public final void onSongSelected(final Track s) {
		try {
            if (getActivity() instanceof NowPlayingBaseActivity) {
                NowPlayingBaseActivity activity = (NowPlayingBaseActivity) getActivity();
                activity.applyTrackArt(s);
            } else if (getActivity() instanceof BaseColorActivity) {
                BaseColorActivity activity = (BaseColorActivity) getActivity();
                activity.updateBackgroundForSong(s);
            }
		} catch (Exception e) {
			AppUtils.logException(e);
		}
	}
	
	/**
	 * Created once; the useDefaultCover flag in effect at the first call decides which image is
	 * kept.
	 */
	public final void ensureDefaultCover() {
		if (defaultCover == null) {
			if (useDefaultCover) {
				defaultCover = new BitmapWrapperDrawable(
					BitmapFactory.decodeResource(getResources(), R.drawable.default_album_big));
			} else {
				defaultCover = DefaultImages.getGridAlbumImage(getActivity());
			}
		}
	}
	
	/**
	 * Shows the hint that quick actions can be changed by a long press,
	 * only the first time this is called.
	 */
	public final void showQuickActionsHint(){
		// The flag is written with commit before the toast, so the hint appears at most once for
		// this preference store.
		if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("quickactions_help", false)) {
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("quickactions_help", true).commit();
			AppUtils.showLongToastResource(getActivity(), R.string.long_press_to_change);
		}
	}
	
	/**
	 * Returns "--:--" for negative values or values above 316000000, "0:00" for zero, and
	 * otherwise truncated m:ss. Minutes are not split into hours, e.g. 3725000 gives 62:05, and 1
	 * to 999 gives 0:00.
	 */
	public static String formatTime(int milliseconds) {
		if (milliseconds < 0 || milliseconds > 316000000) {
			return "--:--";
		} else if (milliseconds == 0) {
			return "0:00";
		}
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;				
		seconds = seconds % 60;
		StringBuilder sb = new StringBuilder();
		sb.append(minutes);
		sb.append(':');
		if (seconds < 10) sb.append(0);
		sb.append(seconds);

		return sb.toString();
	}
	
	/**
	 * Any index other than 1 selects the second button.
	 */
	private ImageView getFavoriteButton(int index) {
		return index == 1 ? favoriteAction1Button : favoriteAction2Button;
	}
	
	/**
	 * Maps the stored action code to an icon. Codes 1, 9 and 12 share the changelog icon; 0 and
	 * unknown codes share the about icon; code 8 also sets the alpha from the favorite state.
	 */
	private void updateFavoriteIcon(int REC) {
		ImageView imageView = getFavoriteButton(REC);
		int action = getFavoriteAction(REC);
		if (action == 0) {
			imageView.setImageResource(R.drawable.ic_action_about);
		} else if (action == 7) {
			imageView.setImageResource(R.drawable.ic_action_equalizer);
		} else if (action == 10) {
			imageView.setImageResource(R.drawable.ic_action_sleeptimer);			
		} else if (action == 12) {
			imageView.setImageResource(R.drawable.ic_action_changelog);
		} else if (action == 3) {
			imageView.setImageResource(R.drawable.ic_action_edit);
		} else if (action == 11) {
			imageView.setImageResource(R.drawable.ic_action_share);
		} else if (action == 13) {
			imageView.setImageResource(R.drawable.ic_action_search);
		} else if (action == 2) {
			imageView.setImageResource(R.drawable.ic_action_add);
		} else if (action == 4) {
			imageView.setImageResource(R.drawable.ic_action_trash);
		} else if (action == 6) {
			imageView.setImageResource(R.drawable.ic_action_metadata);
		} else if (action == 5) {
			imageView.setImageResource(R.drawable.ic_action_album);
		} else if (action == 8) {
			imageView.setImageResource(R.drawable.ic_action_favorite);
			updateFavoriteAlpha(REC);
		} else if (action == 14) {
			imageView.setImageResource(R.drawable.ic_action_settings);
		} else if (action == 1) {
			imageView.setImageResource(R.drawable.ic_action_changelog);
		} else if (action == 9) {
			imageView.setImageResource(R.drawable.ic_action_changelog);
		} else {
			imageView.setImageResource(R.drawable.ic_action_about);
		}
	}
	
	/**
	 * Index 1 reads "favorite_action" and index 2 reads "favorite_action2"; the default is 0.
	 */
	private int getFavoriteAction(int index) {
		return PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(index == 1 ? "favorite_action" : "favorite_action" +  index, 0);
	}
	
	/**
	 * Acts only for action code 8. The icon is fully opaque (255) when the current track is a
	 * favorite and dimmed to 75 otherwise, including when no track is loaded.
	 */
	private void updateFavoriteAlpha(int REC) {
		ImageView imageView = getFavoriteButton(REC);
		int action = REC == 1 ? favoriteAction1Type : favoriteAction2Type;
		if (action == 8 && imageView != null) {
			Track t = MediaUtils.getCurrentTrack(getActivity());
			if ( t != null) {
				Drawable d = imageView.getDrawable();
				if (d != null) d.setAlpha(
						PlaylistManager.isFavorite(t, (Context)getActivity())
								? 255 : 75);
			} else {
				Drawable d = imageView.getDrawable();
				  if (d != null) d.setAlpha(75);
			}
		} 
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Playback ticks also change progress; checking the pressed state keeps them from moving
		// the bubble or the elapsed text.
		if (progressBar.isPressed()) { // Only react while the user is dragging the bar

			// The fade-in runs only when the bubble is not VISIBLE. On Jelly Bean and later it
			// stays VISIBLE after a drag, so onStartTrackingTouch animates it instead.
			if (seekTimeBubble != null && seekTimeBubble.getVisibility() != View.VISIBLE) { 
				seekTimeBubble.setVisibility(View.VISIBLE);
				
				AnimationSet set = new AnimationSet(true);
				set.setDuration(120);
				AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
				fade.setDuration(120);
				set.addAnimation(fade);
			
				// Starts a third of the bubble's height lower and rises into place over 120 ms.
				TranslateAnimation translate = new TranslateAnimation(0, 0, seekTimeBubble.getHeight() / 3, 0);
				translate.setDuration(120);
				set.addAnimation(translate);
					
				seekTimeBubble.startAnimation(set);				
			} 
			// Progress is in the milliseconds formatTime expects, so the seek bar's max must be
			// the track duration in ms.
			elapsedText.setText(formatTime(progress));
			if (seekTimeBubble != null) {
				seekTimeBubble.setText(formatTime(progress));
			}
			seekBarChanged = true;
		}
	}

	/** Animate in time bubble */
	@Override
	@SuppressLint("NewApi")
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Jelly Bean and later: bubble starts a quarter of its height lower, at 90% height and
		// transparent, then eases to rest over 200 ms on a hardware layer. Older versions rely on
		// onProgressChanged to show it.
		if (AppUtils.hasJellyBean) {
			seekTimeBubble.setTranslationY(seekTimeBubble.getHeight() / 4);
	        seekTimeBubble.setScaleY(0.90f);
	        seekTimeBubble.setAlpha(0.0f); 
	        seekTimeBubble.animate()
	                .scaleX(1.0F)
	                .withLayer()
	                .translationY(0)
	                .scaleY(1.0F)
	                .alpha(1.0F)
	                .setDuration(200)
	                .start();
		} 
	}

	@Override
	@SuppressLint("NewApi")
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks once, on release, rather than on every progress change while dragging.
		PlaybackController.getInstance().seekTo(seekBar.getProgress());
		elapsedText.setText(formatTime(seekBar.getProgress()));
		
		// Fades to alpha 0 over 420 ms but stays VISIBLE, which is why the next
		// onStartTrackingTouch must restore alpha.
		if (AppUtils.hasJellyBean) {
			seekTimeBubble.animate()
                .scaleY(0.9F)
                .withLayer()
                .alpha(0.0F)
                .setDuration(420)
                .setInterpolator(mildDecelerateInterpolator)
                .start();
		} else {
			
			// Plays the 200 ms fall-and-fade only if a drag actually changed progress; the bubble
			// is then marked INVISIBLE either way.
			if (seekTimeBubble != null && seekTimeBubble.getVisibility() == View.VISIBLE && seekBarChanged) {
				AnimationSet set = new AnimationSet(true);
				set.setDuration(200);
				AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
				fade.setDuration(200);
				set.addAnimation(fade);
			
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, seekTimeBubble.getHeight() * 0.5f);
				translate.setDuration(200);
				set.addAnimation(translate);

				seekTimeBubble.startAnimation(set);
				seekBarChanged = false;

			}
			if (seekTimeBubble != null) seekTimeBubble.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	public void onResume() {
		// Re-syncs the favorite dimming and the volume slider with state that may have changed
		// while paused.
		if (favoriteAction1Button != null) updateFavoriteAlpha(1);
		if (favoriteAction2Button != null) updateFavoriteAlpha(2);
		updateVolumeSlider();
		// bottomBarShown is static, so the state can carry over from another instance.
		if (bottomBarShown) setLyricsState(true);

		super.onResume();
	}
	
	
	/**
	 * Checks whether the repeat and shuffle buttons are present.
	 */
	public final boolean hasControlButtons() {
		return repeatButton != null && shuffleButton != null;
	}
	
	/**
	 * Updates icon and alpha of the repeat and shuffle buttons
	 */
	public final void updateControlButtons() {
		// Icons and listeners are set up only once, when the icon field is still null. Enabled
		// states use alpha 196 and disabled 70. An OutOfMemoryError while loading icons shows an
		// image-load error.
		try {
			if (hasControlButtons()) {
				if (shuffleIcon == null) {
					shuffleIcon = getActivity().getResources()
							.getDrawable(DefaultImages.getShuffleIconRes(getActivity()));
					shuffleButton.setImageDrawable(shuffleIcon);
					shuffleButton.setOnClickListener(this);
					shuffleButton.setOnLongClickListener(this);
				}
				// shuffleMode 1 counts as on; any other value is shown as off.
				boolean shuffleEnabled = PlaybackController.getInstance().shuffleMode == 1;
				shuffleButton.setAlpha(shuffleEnabled ? 196 : 70);
				
				if (repeatAllIcon == null) {
					repeatAllIcon = getActivity().getResources().getDrawable(DefaultImages.getRepeatIconRes(getActivity()));
					repeatOneIcon = getActivity().getResources().getDrawable(DefaultImages.getRepeatOneIconRes(getActivity()));
					repeatButton.setOnClickListener(this);
					repeatButton.setOnLongClickListener(this);
				}
				
				// Defaults to "Repeat All". Any value other than "Repeat All" or "Repeat One"
				// shows the repeat-all icon dimmed.
				String repeat = PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getString("repeat_mode", "Repeat All");
				if (repeat.equals("Repeat All")) {
					repeatButton.setImageDrawable(repeatAllIcon);
					repeatButton.setAlpha(196);
				} else if (repeat.equals("Repeat One")) {
					repeatButton.setImageDrawable(repeatOneIcon);
					repeatButton.setAlpha(196);
				} else {
					repeatButton.setImageDrawable(repeatAllIcon);
					repeatButton.setAlpha(70);
				}
			}
		} catch (OutOfMemoryError e) {
			AppUtils.showImageLoadError(getActivity());
		}
	}

	/**
	 * Records the requested state in static lyricsShown before any view work. The first show
	 * builds a TextView inside a ScrollView and adds it over layout_controller_album; later shows
	 * only refresh the text. Hiding acts only while the scroll view is visible.
	 */
	public final void setLyricsVisible(boolean show, boolean animate) {
		Context c = getActivity();
		lyricsShown = show;
		if (show) {
			
			if (lyricsText == null) {
				lyricsText = new TextView(c);
				lyricsText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				lyricsText.setTextSize((BaseColorActivity.tabletLayout ? 18 : 17));
				lyricsText.setTypeface(TypefaceManager.getRegularTypeface(c));
				lyricsText.setTextColor(Color.WHITE);

				updateLyrics();
				
				int pad = AppUtils.dpToPixels(16, c);
				// With autoCollapse the top padding is the full 16dp; otherwise it is 8dp and a
				// 52dp top margin is added below.
				lyricsText.setPadding(pad, autoCollapse ? pad : pad / 2, pad, pad / 2);

				RelativeLayout controllerAlbumLayout = (RelativeLayout) 
						getView().findViewById(R.id.layout_controller_album);
				FrameLayout.LayoutParams lyricsTextParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams lyricsScrollParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (!autoCollapse) {
					lyricsScrollParams.topMargin = AppUtils.dpToPixels(52, c);
				}
				
				lyricsScroll = new ScrollView(c);
				lyricsText.setOnClickListener(new PanelClickListener(this));
				lyricsText.setOnLongClickListener(new MenuLongClickListener(this));
				
				lyricsScroll.setBackgroundColor(getResources().getColor(R.color.translucent_light_black));
				lyricsScroll.addView(lyricsText, lyricsTextParams);
				// fillViewport stretches short lyrics to the full height so the centered gravity
				// centers them vertically.
				lyricsScroll.setFillViewport(true);
				
		        controllerAlbumLayout.addView(lyricsScroll, 
		        		lyricsScrollParams);
			} else {
				updateLyrics();
			}
			
			// The animated path leaves visibility handling to LyricsFadeInListener; the plain path
			// sets VISIBLE directly.
			if (animate) {
				Animation lyricsFadeIn = new AlphaAnimation(0.0f, 1.0f);
				lyricsFadeIn.setDuration(200);
				lyricsFadeIn.setAnimationListener(new LyricsFadeInListener(this));
				lyricsScroll.startAnimation(lyricsFadeIn);
			} else {
				lyricsScroll.setVisibility(View.VISIBLE);
			}
			
		} else {
			if (lyricsScroll != null && lyricsScroll.getVisibility() == View.VISIBLE) {
				if (animate) {
					Animation lyricsFadeOut = new AlphaAnimation(1.0f, 0.0f);
					lyricsFadeOut.setDuration(200);
					lyricsFadeOut.setAnimationListener(new LyricsFadeOutListener(this));
					lyricsScroll.startAnimation(lyricsFadeOut);
				} else {
					// GONE rather than INVISIBLE, so isLyricsShowing reports false afterwards.
					lyricsScroll.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Hides the controller layout by fading it and sliding it up 24dp over 300 ms, then clears
	 * bottomBarShown and hides the repeat/shuffle bar through updateBottomBar.
	 */
	public final void hideBottomBar(boolean animate) {
        if (animate) {
            if (AppUtils.hasIceCreamSandwich) {
                // On Ice Cream Sandwich and later the layout stays VISIBLE at alpha 0, so
                // showBottomBar only has to restore alpha and translation.
                controllerLayout.animate()
                        .alpha(0.0F)
                        .translationY(-AppUtils.dpToPixels(24, getActivity()))
                        .setDuration(300)
                        .setInterpolator(mildDecelerateInterpolator)
                        .start();
            } else {
                AnimationSet animSet = new AnimationSet(true);
                TranslateAnimation trans = new TranslateAnimation(0, 0, 0, -AppUtils.dpToPixels(24, getActivity()));
                animSet.addAnimation(trans);
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
                animSet.addAnimation(fade);
                animSet.setInterpolator(mildDecelerateInterpolator);
                animSet.setAnimationListener(new BottomBarSlideOutListener(this));
                animSet.setDuration(300);

                controllerLayout.startAnimation(animSet);
            }
        } else {
            // Without animation, pre-ICS uses INVISIBLE, which keeps the layout's space.
            if (AppUtils.hasIceCreamSandwich) {
                controllerLayout.setAlpha(0.0F);
            } else {
                controllerLayout.setVisibility(View.INVISIBLE);
            }
        }

        bottomBarShown = false;
        updateBottomBar(false, animate);
	}
	
	/**
	 * Mirror of hideBottomBar: restores the controller layout over 300 ms and shows the
	 * repeat/shuffle bar.
	 */
	public final void showBottomBar(boolean animate) {
        if (animate) {
            if (AppUtils.hasIceCreamSandwich) {
                controllerLayout.animate()
                        .alpha(1.0F)
                        .translationY(0)
                        .setDuration(300)
                        .setInterpolator(mildDecelerateInterpolator).start();
            } else {
                // Pre-ICS the layout may be INVISIBLE from hideBottomBar, so it is made visible
                // before the slide-in starts.
                controllerLayout.setVisibility(View.VISIBLE);
                AnimationSet animSet = new AnimationSet(true);
                TranslateAnimation trans = new TranslateAnimation(0, 0, -AppUtils.dpToPixels(24, getActivity()), 0);
                animSet.addAnimation(trans);
                AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
                animSet.addAnimation(fade);
                animSet.setInterpolator(mildDecelerateInterpolator);
                animSet.setDuration(300);

                controllerLayout.startAnimation(animSet);
            }
        } else {
            if (AppUtils.hasIceCreamSandwich) {
                controllerLayout.setAlpha(1.0F);
                controllerLayout.setTranslationY(0);
            } else {
                controllerLayout.setVisibility(View.VISIBLE);
            }
        }

        bottomBarShown = true;
        updateBottomBar(true, animate);
	}
	
	@SuppressLint("NewApi")
	private void updateBottomBar(boolean show, boolean animate) {
		if (!hasControlButtons()) {
			if (bottomBar == null) {
				bottomBar = new LinearLayout(getActivity());
				bottomBar.setOrientation(LinearLayout.HORIZONTAL);
				bottomBar.setGravity(Gravity.CENTER);
				bottomBar.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.gradient_widget_bottom));
				// Starts transparent and 24dp lower, so the first show animates up into place.
				if (AppUtils.hasIceCreamSandwich) {
					bottomBar.setAlpha(0.0F);
					bottomBar.setTranslationY(AppUtils.dpToPixels(24, getContext()));
				}
				
				repeatText = new TextView(getActivity());
				shuffleText = new TextView(getActivity());
				repeatText.setTextSize((BaseColorActivity.tabletLayout ? 14 : 13));
				shuffleText.setTextSize((BaseColorActivity.tabletLayout ? 14 : 13));
				repeatText.setGravity(Gravity.CENTER);
				shuffleText.setGravity(Gravity.CENTER);
				repeatText.setTextColor(Color.WHITE);
				shuffleText.setTextColor(Color.WHITE);
				shuffleText.setOnClickListener(this);
				repeatText.setOnClickListener(this);
				shuffleText.setOnLongClickListener(this);
				repeatText.setOnLongClickListener(this);
				if (AppUtils.hasLollipop) {
                    shuffleText.setBackground(getActivity().getDrawable(R.drawable.selector_gridbutton));
                } else {
                    shuffleText.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.selector_gridbutton));
                }
				if (AppUtils.hasLollipop) {
                    repeatText.setBackground(getActivity().getDrawable(R.drawable.selector_gridbutton));
                } else {
                    repeatText.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.selector_gridbutton));
                }
				
				Typeface regularTypeface = TypefaceManager.getRegularTypeface(getActivity());
				repeatText.setTypeface(regularTypeface);
				shuffleText.setTypeface(regularTypeface);
				
				updateRepeatButton();
				updateShuffleButton();
				
				// 48dp tall, or 54dp on tablet layouts. The repeat and shuffle texts split the
				// width equally, with a 1dp divider at 60% of that height between them.
				int h = AppUtils.dpToPixels(BaseColorActivity.tabletLayout ? 54 : 48, getActivity());
				
				View divider = new View(getActivity());
				divider.setBackgroundColor(0x3AFFFFFF);
				
				LinearLayout.LayoutParams repeatParams = new LinearLayout.LayoutParams(0, h, 1.0f);
				LinearLayout.LayoutParams shuffleParams = new LinearLayout.LayoutParams(0, h, 1.0f);
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
						AppUtils.dpToPixels(1, getActivity()) , (int) (h * 0.6f), 0.0f);
				
				bottomBar.addView(repeatText, repeatParams);
				bottomBar.addView(divider, dividerParams);
				bottomBar.addView(shuffleText, shuffleParams);

				// Leave 170dp of empty space above the bar
				int space = AppUtils.dpToPixels(170, getActivity());
				bottomBar.setPadding(0, space, 0, 0);
				RelativeLayout controllerAlbumLayout = (RelativeLayout) 
						getView().findViewById(R.id.layout_controller_album);
				    
			    RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams( 
			    		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			    // Pinned to the bottom of the album layout; with its 170dp top padding the
			    // gradient background reaches above the buttons.
			    bottomBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			    
			    controllerAlbumLayout.addView(bottomBar, bottomBarParams);
			    
			}
			if (show) {
				if (animate) {
					if (AppUtils.hasIceCreamSandwich) {
                        bottomBar.animate()
                                .alpha(1.0F)
                                .translationY(0)
                                .setDuration(300)
                                .setInterpolator(mildDecelerateInterpolator)
                                .start();
                    } else {
                        AnimationSet animSet = new AnimationSet(true);
                        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
                        animSet.addAnimation(fade);
                        TranslateAnimation trans = new TranslateAnimation(0, 0, AppUtils.dpToPixels(24, getActivity()), 0);
                        animSet.addAnimation(trans);
                        animSet.setDuration(300);

                        animSet.setInterpolator(mildDecelerateInterpolator);
                        // Pre-ICS show and hide use view animations with completion listeners; the
                        // ICS+ paths use property animations.
                        animSet.setAnimationListener(new BottomBarSlideInListener(this));
                        bottomBar.startAnimation(animSet);
                    }
					
				} else {
					if (AppUtils.hasIceCreamSandwich) {
                        bottomBar.setAlpha(1.0F);
                        bottomBar.setTranslationY(0);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
				}
			} else {
				if (animate) {
					if (AppUtils.hasIceCreamSandwich) {
                        bottomBar.animate()
                                .alpha(0.0F)
                                .translationY(AppUtils.dpToPixels(24, getActivity()))
                                .setDuration(300)
                                .setInterpolator(mildDecelerateInterpolator)
                                .start();
                    } else {
                        AnimationSet animSet = new AnimationSet(true);
                        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
                        animSet.addAnimation(fade);
                        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, AppUtils.dpToPixels(24, getActivity()));
                        animSet.addAnimation(trans);
                        animSet.setDuration(300);

                        animSet.setInterpolator(mildDecelerateInterpolator);
                        animSet.setAnimationListener(new BottomBarFadeOutListener(this));
                        bottomBar.startAnimation(animSet);
                    }
				} else {
					if (AppUtils.hasIceCreamSandwich) {
                        bottomBar.setAlpha(0.0F);
                        bottomBar.setTranslationY(AppUtils.dpToPixels(24, getActivity()));
                    } else {
                        bottomBar.setVisibility(View.GONE);
                    }
				}
			}
			// Minimalistic theme in portrait, ICS+: the time and album texts dim to 0.25 while the
			// bar shows and return to full opacity when it hides.
			if (themeHelper instanceof MinimalisticTheme && AppUtils.hasIceCreamSandwich
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (animate) {
					if (!show) {
						durationText.animate().alpha(1.0f).setDuration(300).start();
						elapsedText.animate().alpha(1.0f).setDuration(300).start();
						if (albumText != null) albumText.animate().alpha(1.0f).setDuration(300).start();
					} else {
						durationText.animate().alpha(0.25f).setDuration(300).start();
						elapsedText.animate().alpha(0.25f).setDuration(300).start();
						if (albumText != null) albumText.animate().alpha(0.25f).setDuration(300).start();
					}
				} else {
					if (!show) {
						durationText.setAlpha(1.0f);
						elapsedText.setAlpha(1.0f);
						if (albumText != null) albumText.setAlpha(1.0f);
					} else {
						durationText.setAlpha(0.25f);
						elapsedText.setAlpha(0.25f);
						if (albumText != null) albumText.setAlpha(0.25f);
					}
				}
			}
			// Stock2 theme, ICS+: the title and artist dim to 0.3 while the bar shows, in any
			// orientation.
			if (themeHelper instanceof Stock2Theme && AppUtils.hasIceCreamSandwich){
				if (animate) {
					if (!show) {
						titleText.animate().alpha(1.0f).setDuration(300).start();
						artistText.animate().alpha(1.0f).setDuration(300).start();	 
					} else {
						titleText.animate().alpha(0.3f).setDuration(300).start();
						artistText.animate().alpha(0.3f).setDuration(300).start();	 
					}
				} else {
					if (!show) {
						titleText.setAlpha(1.0f);
						artistText.setAlpha(1.0f);
					} else {
						titleText.setAlpha(0.3f);
						artistText.setAlpha(0.3f);
					}

				}
			}
		}
	}
	
	/**
	 * Does nothing until updateBottomBar has created repeatText. Both icons get 34dp bounds when
	 * first loaded, because setCompoundDrawables draws with the bounds already set; the text gets
	 * 17dp left padding. Repeat off shows the repeat-all icon at alpha 80.
	 */
	public final void updateRepeatButton(){
		if (repeatText != null) {
			if (repeatAllIcon == null) {
				int size = AppUtils.dpToPixels(34, getActivity());
				repeatAllIcon = getActivity().getResources().getDrawable(DefaultImages.getRepeatIconRes(getActivity()));
				repeatAllIcon.setBounds(0, 0, size, size);
				repeatOneIcon = getActivity().getResources().getDrawable(DefaultImages.getRepeatOneIconRes(getActivity()));
				repeatOneIcon.setBounds(0, 0, size, size);
				repeatText.setPadding(size / 2, 0, 0, 0);
			}
			String repeat = PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("repeat_mode", "Repeat All");
			if (repeat.equals("Repeat All")) {
				repeatText.setText(R.string.Repeat_All);
				repeatText.setCompoundDrawables(repeatAllIcon, null, null, null);
				repeatAllIcon.setAlpha(255);
			} else if (repeat.equals("Repeat One")) {
				repeatText.setText(R.string.Repeat_One);
				repeatText.setCompoundDrawables(repeatOneIcon, null, null, null);
				repeatAllIcon.setAlpha(255);
			} else {
				repeatText.setText(R.string.Repeat_Off);
				repeatText.setCompoundDrawables(repeatAllIcon, null, null, null);
				repeatAllIcon.setAlpha(80);
			}
		}
	}
	
	/**
	 * Does nothing until shuffleText exists. The 42dp icon is attached once with a 14dp left
	 * padding. Later calls only change the label and the alpha of that same Drawable, 255 on and
	 * 80 off.
	 */
	public final void updateShuffleButton() {
		if (shuffleText != null) {
			boolean shuffleEnabled = PlaybackController.getInstance().shuffleMode == 1;
			shuffleText.setText(shuffleEnabled ? R.string.shuffle_on : R.string.shuffle_off);
			if (this.shuffleIcon == null) {
				this.shuffleIcon = getActivity().getResources().getDrawable(DefaultImages.getShuffleIconRes(getActivity()));
				int size = AppUtils.dpToPixels(42, getActivity());
				shuffleIcon.setBounds(0, 0, size, size);
				shuffleText.setCompoundDrawables(shuffleIcon, null, null, null);
				shuffleText.setPadding(size / 3, 0, 0, 0);
			}
			shuffleIcon.setAlpha(shuffleEnabled ? 255 : 80);
		}
	}
	
	/**
	 * Progress is the raw music stream volume, which matches the max set from getStreamMaxVolume
	 * in createVolumeControls.
	 */
	public final void updateVolumeSlider() {
		if (volumeSeekBar != null) {
			AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}
}
