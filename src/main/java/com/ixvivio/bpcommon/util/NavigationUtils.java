/*
 * Static helpers that move between screens of the music app and apply per-user display settings.
 * Most take an activity or context and do nothing when it is null. A missing playlist or album is
 * reported with an alert Crouton, after cancelling any already shown, instead of opening a screen.
 * Several screens start with fixed request codes, and their results return to the calling
 * activity's onActivityResult. The two pager helpers map the same scroll_effect preference to a
 * page transformer. Playlist export writes an M3U file to external storage, using a numbered name
 * when the plain one is taken.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.activity.BrowseAlbumDialogFragment;
import com.ixvivio.bpcommon.activity.NowPlayingBaseActivity;
import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;
import com.ixvivio.bpcommon.activity.ReloadableActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;
import com.ixvivio.bpcommon.activity.SettingsActivity2;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.util.transformer.CardsPageTransformer;
import com.ixvivio.bpcommon.util.transformer.CubePageTransformer;
import com.ixvivio.bpcommon.util.transformer.FadePageTransformer;
import com.ixvivio.bpcommon.util.transformer.FadingCubePageTransformer;
import com.ixvivio.bpcommon.util.transformer.MorphPageTransformer;
import com.ixvivio.bpcommon.util.transformer.OptimusPageTransformer;
import com.ixvivio.bpcommon.util.transformer.SammyPageTransformer;
import com.ixvivio.bpcommon.util.transformer.SmallScalePageTransformer;
import com.ixvivio.bpcommon.util.transformer.SpinPageTransformer;
import com.ixvivio.bpcommon.util.transformer.TabletPageTransformer;
import com.ixvivio.bpcommon.util.transformer.ZoomOutPageTransformer;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

import org.jaudiotagger.audio.exceptions.CannotWriteException;

public class NavigationUtils {
	
	
	
	/**
	 * Select SD-Card folder to grant access to media files on SD-Card.<br>
	 * NOTE: Android 5.0+ req.
	 */
	@TargetApi(21)
	public static void selectSdCardFolder(Activity activity) {
		if (activity != null) {
			// Picking a document tree needs API 21, so older versions only get a toast.
			if (AppUtils.hasLollipop) { // Android 5.0 API 21
				try {
					// The help text shows first, then the system folder picker opens, and its
					// result comes back with request code 423.
					AppUtils.showLongToastResource(activity, R.string.sd_card_select_help);
					activity.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 423);
				} catch (Throwable e) {
					AppUtils.logException(e);
					AppUtils.showToast(activity, activity.getString(R.string.Error_unknown) + "\nCould not  open SD-card selection");
				}
			} else {
				AppUtils.showToast(activity, "Android 5.0+ is required to select SD-Card");
			}
		}
	}
	
	
	
	public final static void applyFixedPagerTransformer(FixedViewPager viewpager, Context context) {
		// Page transformers need API 11, so older devices keep the pager's default paging.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (context != null && viewpager != null) {
				SharedPreferences s = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
				// An unset preference falls back to Small scale. Matching is exact and
				// case-sensitive: a stored "Fade" picks FadePageTransformer, while "fade" or any
				// unlisted value reaches the final branch.
				String fx = s.getString("scroll_effect", "Small scale");
				if (fx.equals("Cards"))
					viewpager.setPageTransformer(new CardsPageTransformer());
				else if (fx.equals("Tablet"))
					viewpager.setPageTransformer(new TabletPageTransformer());
				else if (fx.equals("Morph"))
					viewpager.setPageTransformer(new MorphPageTransformer());
				else if (fx.equals("Zoom-Out"))
					viewpager.setPageTransformer(new ZoomOutPageTransformer());
				else if (fx.equals("Cube-ish"))
					viewpager.setPageTransformer(new CubePageTransformer());
				else if (fx.equals("Fading Cube"))
					viewpager.setPageTransformer(new FadingCubePageTransformer());

				else if (fx.equals("Spin"))
					viewpager.setPageTransformer(new SpinPageTransformer());
				else if (fx.equals("Sammy style"))
					viewpager.setPageTransformer(new SammyPageTransformer());
				else if (fx.equals("Small scale"))
					viewpager.setPageTransformer(new SmallScalePageTransformer());
				else if (fx.equals("Optimus"))
					viewpager.setPageTransformer(new OptimusPageTransformer());
				else if (fx.equals("Fade"))
					viewpager.setPageTransformer(new FadePageTransformer());
				else {
					// Any name not listed above ends here with a null transformer.
					viewpager.setPageTransformer(null);
				}
			}
		}
	}
	
	/**
	 * Uses the same mapping as applyFixedPagerTransformer, but for the support ViewPager, whose
	 * setPageTransformer takes a drawing-order flag first; true asks it to draw pages from last to
	 * first.
	 */
	public final static void applyPagerTransformer(ViewPager viewpager, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (context != null && viewpager != null) {
				SharedPreferences s = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
				String fx = s.getString("scroll_effect", "Small scale");
				if (fx.equals("Cards"))
					viewpager.setPageTransformer(true, new CardsPageTransformer());
				else if (fx.equals("Tablet"))
					viewpager.setPageTransformer(true, new TabletPageTransformer());
				else if (fx.equals("Morph"))
					viewpager.setPageTransformer(true, new MorphPageTransformer());
				else if (fx.equals("Zoom-Out"))
					viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
				else if (fx.equals("Cube-ish"))
					viewpager.setPageTransformer(true, new CubePageTransformer());
				else if (fx.equals("Fading Cube"))
					viewpager.setPageTransformer(true, new FadingCubePageTransformer());

				else if (fx.equals("Spin"))
					viewpager.setPageTransformer(true, new SpinPageTransformer());
				else if (fx.equals("Sammy style"))
					viewpager.setPageTransformer(true, new SammyPageTransformer());
				else if (fx.equals("Small scale"))
					viewpager.setPageTransformer(true, new SmallScalePageTransformer());
				else if (fx.equals("Optimus"))
					viewpager.setPageTransformer(true, new OptimusPageTransformer());
				else if (fx.equals("Fade"))
					viewpager.setPageTransformer(true, new FadePageTransformer());
				else {
					// Null removes any transformer set by an earlier call when the name matches no
					// effect.
					viewpager.setPageTransformer(true, null);
				}
			}
		}
	}
	
	
	
	/**
	 * Reloads the UI of a {@link ReloadableActivity}, or sets RESULT_OK on a {@link SettingsActivity2}.
	 */
	public final static void reloadOrSetResult(Context context) {
		if (context != null) {
			// ReloadableActivity is tested first, so an activity of both kinds is only reloaded.
			if (context instanceof ReloadableActivity) {
				((ReloadableActivity) context).reloadUI();
			} else if (context instanceof SettingsActivity2) {
				((SettingsActivity2) context).setResult(Activity.RESULT_OK);
			}
		}
	}
	
	
	public static void openPlaylistAdding(Playlist playlist, FragmentActivity activity) {
		if (activity != null) {
			// A null playlist gets an alert instead of a screen, and croutons still on screen are
			// cancelled so the new one is not queued behind them.
			if (playlist == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
			} else {
				Intent intent = new Intent(activity, PlaylistAddingActivity.class);
				intent.putExtra("Playlist", playlist);
				// The result comes back to this activity with request code 290.
				activity.startActivityForResult(intent,
						290);
			}
		}
	}
	
	
	
	public static void openPlaylist(Playlist playlist, FragmentActivity activity) {
		if (activity != null) {
			if (playlist == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
			} else {
				Intent intent = new Intent(activity, PlaylistActivity.class);
				intent.putExtra("Playlist", playlist);
				// Request code 422 marks this result in the caller's onActivityResult.
				activity.startActivityForResult(intent,
						422);
				// This must follow the start call to take effect: the new screen slides in with
				// text_slide_left2, and 0 gives no exit animation.
				activity.overridePendingTransition(R.anim.text_slide_left2, 0);
			}
		}
	}
	
	
	
	public final static void openSearch(FragmentActivity fragmentActivity) {
		if (fragmentActivity != null) {
			fragmentActivity.startActivity(new Intent(fragmentActivity, SearchActivity.class));
		}
	}
	
	
	public final static void openAlbumById(int id, FragmentActivity activity) {
		if (activity != null) {
			// -1 marks an unknown album id and is reported without any lookup.
			if (id == -1) {
				Crouton.cancelAllCroutons();
				Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
			} else {
				// If the lookup yields null, showAlbumDialog reports it with the same alert.
				Album album = AlbumHelper.getAlbumById(id, activity);
				showAlbumDialog(album, activity);
			}
		}
	}
	
	
	
	public final static void showAlbumDialog(Album album, FragmentActivity fragmentActivity) {
		if (fragmentActivity != null) {
			if (album == null) {
				Crouton.cancelAllCroutons();
				Crouton.showText(fragmentActivity, R.string.Album_not_found, Style.ALERT);
			} else {
				try {
					// Every step goes into one transaction that show() commits, so the old dialog
					// is removed and the new one appears together.
					FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.logo_hold, R.anim.fade_in);
					// Removing an existing fragment under the dialog tag keeps only one album
					// dialog on screen.
					Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					// With the back stack entry, Back undoes this transaction and closes the
					// dialog.
					ft.addToBackStack(null);
					BrowseAlbumDialogFragment dialogFragment = new BrowseAlbumDialogFragment();
					Bundle args = new Bundle();
					// The album is passed in the fragment arguments, which are kept if the
					// fragment is recreated.
					args.putSerializable("Album", album);
					dialogFragment.setArguments(args);
					dialogFragment.show(ft, "dialog");
				} catch (Exception e) {
					AppUtils.logException(e);
				}
			}
		}
	}
	
	
	/**
	 *  Finishes a {@link BaseNowPlayingActivity}, pauses playback and stops {@link MusicService}.<br>
	 *  A {@link NowPlayingBaseActivity} is asked to finish with a result instead.
	 */
	public static void closeActivity(FragmentActivity activity) {
		if (activity != null) {
			// BaseNowPlayingActivity is tested first, so it wins for an activity of both kinds.
			if (activity instanceof BaseNowPlayingActivity) {
				// The screen is finished first, then playback is paused if playing, and then
				// MusicService is stopped.
				activity.finish();
				
				if (PlaybackController.getInstance().playing) {
					PlaybackController.getInstance().pause();
				}
				
				if (activity != null) {
					activity.stopService(new Intent(activity, MusicService.class));
				}
				
				
			} else if (activity instanceof NowPlayingBaseActivity) {
				((NowPlayingBaseActivity) activity).finishWithResult(32);
			}
		}
	}
	
	
	
	/**
	 * Creates a M3U file in {@link Environment#getExternalStorageDirectory} with
	 *         the name of the {@link Playlist} and adds songs to it.
	 */
	public static void exportPlaylistM3u(FragmentActivity fragmentActivity, Playlist pl) {
		if (fragmentActivity != null && pl != null) {
			
			File externalDir;
			// Uses the shared storage root, not an app-specific folder.
			externalDir = Environment.getExternalStorageDirectory();
				
			if (externalDir == null) {
				AppUtils.showToast(fragmentActivity, "Failed: External storage not found.");
			} else {
				
				// The playlist title is used unchanged as the file name.
				File m3uFile = new File(externalDir, pl.title + ".m3u");
				
				// Try numbered file names while the file already exists
				int attamps = 1;
				// Tries title_1.m3u through title_29.m3u. Example: if My.m3u and My_1.m3u exist,
				// the loop stops at My_2.m3u. If all 29 numbered names exist, My_29.m3u is passed
				// on as is.
				while (attamps < 30 && m3uFile.exists()) {
					m3uFile = new File(externalDir, pl.title + "_"
							+ attamps + ".m3u");
					attamps++;
				}
				
				String absPath = m3uFile.getPath();
				try {
					// A false result and a CannotWriteException both show the same failure toast,
					// while other exceptions are not caught here.
					if (PlaylistManager.exportM3u(fragmentActivity, absPath, pl)) {
						// The long toast shows the full path so the user can find the file.
						AppUtils.showToastWithDuration(fragmentActivity,
								fragmentActivity.getString(R.string.playlist_export_success_to_x,
										absPath), Toast.LENGTH_LONG);
					} else {
						AppUtils.showToastResource(fragmentActivity, R.string.playlist_export_failed);
					}
				} catch (CannotWriteException e) {
					AppUtils.showToastResource(fragmentActivity, R.string.playlist_export_failed);
				}
			}
		}
	}
	
	
	
}
