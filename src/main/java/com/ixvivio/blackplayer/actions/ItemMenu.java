package com.ixvivio.blackplayer.actions;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The long-press and overflow menus of media items, and the chooser of the menu key action. Each
 * menu is a list dialog titled with the item; its rows are the labels of the listener that
 * carries out the actions, in that listener's order.
 */
public final class ItemMenu {

	/**
	 * Values of the "menu_binding" preference, stored as chosen and compared by the activities'
	 * onMenuPress.
	 */
	private static final List<String> MENU_BINDINGS = Arrays.asList("Show Now Playing",
			"Open Search", "Show Playlists", "Show Equalizer", "Next Track", "Play/Pause Music",
			"Open Settings", "Show/Hide Left Menu");

	/** The menu key was pressed while no action is bound to it: lets the user pick one. */
	public static void show(Activity activity) {
		showMenuBindingChooser(activity);
	}

	/** Lists the menu key actions; KeyActionListener stores the tapped one. */
	public static void showMenuBindingChooser(Activity activity) {
		if (activity == null)
			return;
		List<String> items = new ArrayList<String>(MENU_BINDINGS);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.menu_key_choose);
		dialog.setAdapter(new StringListAdapter(activity, items), new KeyActionListener(items, activity));
		showDialog(dialog);
	}

	public static void show(MediaItem item, FragmentActivity activity) {
		showItemMenu(item, activity);
	}

	public static void showMenu(MediaItem item, FragmentActivity activity) {
		showItemMenu(item, activity);
	}

	/** Shows the menu of the item's type. */
	public static void showItemMenu(MediaItem item, FragmentActivity activity) {
		if (activity == null)
			return;
		if (item instanceof Track) {
			showTrackMenu((Track) item, activity);
		} else if (item instanceof Album) {
			showAlbumMenu((Album) item, activity);
		} else if (item instanceof Artist) {
			showArtistMenu((Artist) item, activity);
		} else if (item instanceof Genre) {
			showGenreMenu((Genre) item, activity);
		} else if (item instanceof Playlist) {
			showPlaylistMenu((Playlist) item, activity);
		} else if (item == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Music_not_found, Style.ALERT);
		}
	}

	public static void showTrackMenu(Track track, Activity activity) {
		showTrackMenu(track, activity, false);
	}

	public static void showSongMenu(Track track, FragmentActivity activity) {
		showTrackMenu(track, activity, false);
	}

	/** The menu of a track still to come in the queue, which can also take it out of the queue. */
	public static void showUpcomingTrackMenu(Track track, FragmentActivity activity) {
		showTrackMenu(track, activity, true);
	}

	private static void showTrackMenu(Track track, Activity activity, boolean upcoming) {
		if (activity == null)
			return;
		if (track == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Track_not_found, Style.ALERT);
			return;
		}
		TrackItemListener listener = new TrackItemListener(activity, track, upcoming);
		showList(activity, track.title, listener.items, listener);
	}

	public static void showAlbumMenu(Album album, FragmentActivity activity) {
		if (activity == null)
			return;
		if (album == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
			return;
		}
		AlbumItemListener listener = new AlbumItemListener(activity, album);
		showList(activity, album.title, listener.items, listener);
	}

	/** Rows in MediaActionListener's order: play, queue, play next, albums, artist info, edit. */
	public static void showArtistMenu(Artist artist, FragmentActivity activity) {
		if (activity == null)
			return;
		if (artist == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Artist_not_found, Style.ALERT);
			return;
		}
		List<String> items = new ArrayList<String>(6);
		items.add(activity.getString(R.string.Play));
		items.add(activity.getString(R.string.Queue));
		items.add(activity.getString(R.string.Play_Next));
		items.add(activity.getString(R.string.Artist_albums));
		items.add(activity.getString(R.string.Artist_info));
		// Last, so leaving it out shifts no other row.
		if (UiPreferences.isShortcutEdit(activity))
			items.add(activity.getString(R.string.Edit));
		showList(activity, artist.title, items, new MediaActionListener(activity, artist));
	}

	public static void showGenreMenu(Genre genre, FragmentActivity activity) {
		MediaDialogs.showGenreActionsDialog(genre, activity);
	}

	public static void showPlaylistMenu(Playlist playlist, FragmentActivity activity) {
		MediaDialogs.showPlaylistActionsDialog(playlist, activity);
	}

	private static void showList(Activity activity, String title, List<String> items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setAdapter(new StringListAdapter(activity, items), listener);
		showDialog(dialog);
	}

	private static void showDialog(AlertDialog.Builder dialog) {
		dialog.setCancelable(true);
		// A window that is going away can refuse the dialog; the menu then does not appear.
		try {
			dialog.show();
		} catch (Exception e) { }
	}
}
