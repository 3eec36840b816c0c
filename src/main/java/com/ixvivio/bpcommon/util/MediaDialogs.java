package com.ixvivio.bpcommon.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixvivio.bpcommon.activity.TagEditorDialog;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build and show AlertDialogs for tracks, albums, genres and playlists, plus a
 * web page dialog. Each wires its buttons or list rows to a separate listener class that carries
 * out the action. Most methods return early on a null activity and report a missing item with a
 * cleared-then-shown Crouton alert. Exceptions from show() are swallowed, and the dialog or null
 * is returned where callers may need it. The playlist pickers put a "create new" row first, so
 * their listeners shift row positions by one.
 */
public class MediaDialogs {

	/** Creates new Dialog to create Playlist from List of Music */
	public static final AlertDialog showCreatePlaylistDialog(List<Track> list, Activity activity) {
		// With no activity there is nothing to show a Crouton or dialog on, so the method returns
		// null silently.
		if(activity == null)
			return null;
		// Only a null list is rejected here. An empty list still opens the dialog.
		if(list == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, "Failed to Create Playlist, no Tracks", Style.ALERT);
			return null;
		}
		
		AlertDialog createDialog = null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(R.string.Create_new_playlist);
		// The "Title:" prompt is added as a message only when AppUtils.hasHoneycomb is set.
		if (AppUtils.hasHoneycomb) {
			StringBuilder sb = new StringBuilder().append(activity.getString(R.string.Title)).append(":");
			dialog.setMessage(sb.toString());
		}
		EditText et = new EditText(activity);
		et.setSingleLine(true);
		et.setText(R.string.Playlist_placeholder_name);
		et.setTypeface(TypefaceManager.getRegularTypeface(activity));
		// The placeholder name is preselected, so typing replaces it.
		et.selectAll();
		int padding = AppUtils.dpToPixels(18, activity);
		// 18 dp of padding on the left and right, with none on top or bottom.
		dialog.setView(et, padding, 0, padding, 0);
		// The listener keeps the EditText itself, so the title is read when Create is tapped.
		dialog.setPositiveButton(R.string.Create, new CreatePlaylistClickListener(et, list, activity));
		dialog.setNegativeButton(android.R.string.cancel, new DialogDismissListener());
		createDialog = dialog.create();
		// The listener is registered before show(), so it is in place when the dialog first
		// appears.
		createDialog.setOnShowListener(new ButtonColorListener(activity, createDialog));
		et.requestFocus();
		// Asks for the soft keyboard to appear with the dialog, with focus already in the field.
		createDialog.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// If show() throws, the created dialog is still returned.
		try {
			createDialog.show();
		} catch (Exception e) { }
		return createDialog;
	}
	/** Displays Actions for a list of Tracks in a new Dialog */
	public static final void showTrackActionsDialog(List<Track> list, Activity activity, final UpdateListener callback) {
		if(activity == null)
			return;
		// The dialog opens only for a non-empty list. Otherwise a "no tracks" alert is shown.
		if(list != null && !list.isEmpty()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			// Yields a title such as "3 tracks".
			dialog.setTitle(list.size() + " " + activity.getString(R.string.tracks_lowercase));

			// TrackMenuClickListener is not given these labels, so it can only tell rows apart by
			// position. Reordering them changes which action a row triggers.
			final List<String> items = new ArrayList<String>();
			items.add(activity.getString(R.string.Play));
			items.add(activity.getString(R.string.Play_Next));
			items.add(activity.getString(R.string.Queue));
			items.add(activity.getString(R.string.Add_to_Playlist));
			items.add(activity.getString(R.string.Delete));
			StringListAdapter adapter = new StringListAdapter(activity,
					items);

			dialog.setAdapter(adapter, new TrackMenuClickListener(activity, list, callback));
			dialog.setCancelable(true);
			try {
				dialog.show();
			} catch (Exception e) { }
		} else {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.No_Tracks_found, Style.ALERT);
		}
	}
	
	/** Displays Delete File Dialog for a list of Tracks */
	public static final AlertDialog showDeleteTracksDialog(List<Track> list,final Activity activity, final UpdateListener callback) {
		// Unlike the other methods, this returns null without any alert for a null or empty list
		// or a null activity.
		if(list == null || list.isEmpty() || activity == null) return null;
		
		// A text such as "4 tracks" is reused in the title and the question, and is also passed to
		// DeleteTracksListener.
		String messageStr = list.size() + " " + activity.getString(R.string.tracks_lowercase);

		AlertDialog ad = null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(R.drawable.ic_action_note);
		
		dialog.setTitle(activity.getString(R.string.Delete_X, messageStr));
		dialog.setMessage(activity.getString(
				R.string.delete_X_permanent_question,
				messageStr));
		dialog.setPositiveButton(android.R.string.yes, new DeleteTracksListener(list, activity, messageStr,
				callback));
		dialog.setNegativeButton(android.R.string.no,
				new CancelClickListener2());
		ad = dialog.create();
		// Registered before show(), so it applies when the dialog is first displayed.
		ad.setOnShowListener(new ButtonColorOnShowListener(activity, ad));
		try {
			ad.show();
		} catch (Exception er) {

		}
		return ad;
	}
	
	/** Shows the TagEditorDialog for a MediaItem, replacing any previous "dialog" fragment */
	public static final void showMusicFragmentDialog(MediaItem mediaItem, FragmentActivity activity) {
		if(activity == null)
			return;
		if(mediaItem == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Music_not_found, Style.ALERT);
			return;
		}
		// One transaction both removes any earlier fragment tagged "dialog" and shows the new
		// editor, so only one editor is open at a time.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	    ft.setCustomAnimations(
	            R.anim.logo_hold, R.anim.fade_in);
	    Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    // Adding to the back stack lets Back undo the whole transaction, including the removal.
	    ft.addToBackStack(null);
	    
	    TagEditorDialog tagEditor = new TagEditorDialog();
	    Bundle bundle = new Bundle();
	    // The item travels serialized in the fragment arguments under the key "Music".
	    bundle.putSerializable("Music", mediaItem);
	    tagEditor.setArguments(bundle);
	    try {
	    	// show(ft, tag) adds the fragment under the "dialog" tag and commits the transaction,
	    	// which is what the lookup above finds next time.
	    	tagEditor.show(ft, "dialog");
	    } catch (Exception e) { }
	}
	
	/** Dialog that Asks user to permanently delete MediaItem from Device */
	public static final AlertDialog showDeleteMusicDialog(MediaItem mediaItem, Activity activity) {
		if(mediaItem == null || activity == null)
			return null;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(R.drawable.ic_action_note);
		String title = activity == null ? mediaItem.getTypeName() : activity.getString(mediaItem.getTitleResId());
		// The title names the item's type through getTitleResId, while the question names the item
		// by its title.
		dialog.setTitle(activity.getString(R.string.Delete_X, title));
		dialog.setMessage(activity.getString(
        		R.string.delete_X_permanent_question, mediaItem.title));
        dialog.setPositiveButton(android.R.string.yes, new DeleteItemListener(mediaItem, activity));
        dialog.setNegativeButton(android.R.string.no, new CancelButtonListener());
        AlertDialog ad = dialog.create();
        // The theme is applied to the created dialog before it is shown.
        ViewThemeUtils.applyDialogTheme(ad, activity);
        try {
        	ad.show();
        } catch (Exception er) { }
        return ad;
	}
	
	/** Displays dialog to add tracks to playlist. Potentially after creating playlist.
	 * Can Add list to existing playlist, or create one and new one from list. */
	public static final AlertDialog showAddToPlaylistDialog(List<Track> list, Activity activity, final UpdateListener callback) {
		if(activity == null)
			return null;
		if(list == null || list.isEmpty()) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.No_Tracks_found, Style.ALERT);
			return null;
		}
		
		AlertDialog ad = null;
		
		Builder select_dialog = new AlertDialog.Builder(activity);

		select_dialog.setTitle(R.string.Select_Playlist);

		List<String> data = new ArrayList<String>();
		// Row 0 is always the create entry, and playlist i sits at row i + 1. For example,
		// playlists [A, B] give rows [create, A, B]; tapping B gives which 2, and the listener
		// picks playlists.get(1).
		data.add("- " + activity.getString(R.string.Create_new_playlist));
		// When listPlaylists returns null, only the create row is offered.
		final List<Playlist> playlists = PlaylistManager.listPlaylists(activity);
		if (playlists != null)
			for (Playlist p : playlists) {
				String title = p.title;
				data.add(title);
			}
		
		select_dialog.setAdapter(new StringListAdapter(activity, data),
				new AddTracksToPlaylistClickListener(list, activity, callback, playlists));
		select_dialog.setCancelable(true);
		ad = select_dialog.create();
		try {
			ad.show();
		} catch (Exception er) { }
		return ad;
	}
	
	/** Dialog that Displays Playlist Listing with option to create playlist
	 * from track */
	public static final AlertDialog showAddTrackToPlaylistDialog(final Track track, Activity activity) {
		if(activity == null)
			return null;
		if (track == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Track_not_found, Style.ALERT);
			return null;
		}
		AlertDialog ad = null;
		Builder selectPlaylist = new AlertDialog.Builder(activity);

		selectPlaylist.setTitle(R.string.Select_Playlist);

		// Rows follow the same layout as in showAddToPlaylistDialog, read by
		// AddTrackToPlaylistClickListener with a shift of one.
		List<String> data = new ArrayList<String>();
		data.add("- " + activity.getString(R.string.Create_new_playlist));
		final List<Playlist> playlists = PlaylistManager.listPlaylists(activity);
		for (Playlist p : playlists) {
			String title = p.title;
			data.add(title);
		}
		selectPlaylist.setAdapter(new StringListAdapter(activity, data),
				new AddTrackToPlaylistClickListener(track, activity, playlists));
		selectPlaylist.setCancelable(true);
		try {
			// Builder.show() creates and shows in one step; ad stays null if it throws.
			ad = selectPlaylist.show();
		} catch (Exception er) { }
		return ad;
	}
	
	/** Shows Web Page in Dialog */
	public static final void showWebDialog(Activity activity, final String url, String title) {

		// Uses the platform android.app.AlertDialog builder, not the support builder used by the
		// other methods.
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(activity);
		dialog.setTitle(title);

		
		WebView wv = new WebView(activity);

		wv.loadUrl(url);

		wv.setWebViewClient(new WebDialogViewClient(activity));
		dialog.setView(wv);
		dialog.setNegativeButton(android.R.string.cancel, new EmptyClickListener());
		
		dialog.show();
	}
	
	/** Shows Dialog to Rename Playlist */
	public static final AlertDialog showRenamePlaylistDialog(final Playlist p, Activity activity) {
		if(activity == null)
			return null;
		if(p == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
			return null;
		}
		AlertDialog ad= null;
		AlertDialog.Builder renamePlaylist = new AlertDialog.Builder(activity);
		renamePlaylist.setTitle(R.string.Playlist_Rename);
		EditText et = new EditText(activity);
		// The current title is filled in and selected, so typing replaces it.
		et.setText(p.title);
		et.selectAll();
		int padding = AppUtils.dpToPixels(18, activity);
		renamePlaylist.setView(et, padding, 0, padding, 0);
		// PlaylistRenameListener receives the EditText and the playlist, and reads the new name
		// when Rename is tapped.
		renamePlaylist.setPositiveButton(R.string.Rename, new PlaylistRenameListener(et, p, activity));
		renamePlaylist.setNegativeButton(android.R.string.cancel, new DialogCancelListener());
		ad = renamePlaylist.create();
		et.requestFocus();
		ad.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ViewThemeUtils.applyDialogTheme(ad, activity);
		try {
			ad.show();
		} catch (Exception e) { }
		return ad;
	}
	
	/** Dialog that have actions for Genre */
	public static final void showGenreActionsDialog(Genre genre, FragmentActivity activity) {
		if(activity == null)
			return;
		if(genre == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Genre_not_found, Style.ALERT);
			return;
		}
		
		Builder select_dialog = new AlertDialog.Builder(activity);

		select_dialog.setTitle(genre.title);
		
		// Rows are Play, Play Next, Queue and Add to Playlist. Edit comes last, only when
		// UiPreferences.isShortcutEdit allows it, so there are four or five rows.
		final List<String> items = new ArrayList<String>();
		String playTitle = activity.getString(R.string.Play);
		String queueTitle = activity.getString(R.string.Queue);
		String addPlaylistTitle =  activity.getString(R.string.Add_to_Playlist);
		String edit =   activity.getString(R.string.Edit);
		String playnext =  activity.getString(R.string.Play_Next);
		items.add(playTitle);
		items.add(playnext);
		items.add(queueTitle);
		items.add(addPlaylistTitle);
		if(UiPreferences.isShortcutEdit(activity))
		items.add(edit);
		
		StringListAdapter adapter = new StringListAdapter(activity, items);
		// Each label is handed to ItemActionListener along with the row list.
		select_dialog.setAdapter(adapter, new ItemActionListener(items, playTitle, activity, genre, queueTitle, addPlaylistTitle, edit, playnext));
		select_dialog.setCancelable(true);
		try {
			select_dialog.show();
		} catch (Exception er) { }
	}
	/** Dialog with Actions for Playlist */
	public static final void showPlaylistActionsDialog(Playlist playlist, FragmentActivity activity) {
		if(activity == null)
			return;
		if(playlist == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
			return;
		}
		Builder select_dialog = new AlertDialog.Builder(activity);

		select_dialog.setTitle(playlist.title);
		
		// Room for up to seven rows. Export is appended last, and only when
		// AppUtils.isExtendedBuild is set.
		List<String> items = new ArrayList<String>(8);
		items.add(activity.getString(R.string.Play));
		items.add(activity.getString(R.string.Play_Next));
		String addToQueue = activity.getString(R.string.Queue);
		items.add(addToQueue);
		items.add(activity.getString(R.string.Delete));
		items.add(activity.getString(R.string.Rename));
		String addSongsToPlaylist = activity.getString(R.string.Add_tracks_to_playlist);
		items.add(addSongsToPlaylist);
		if(AppUtils.isExtendedBuild)
			items.add(activity.getString(R.string.export));
		
		StringListAdapter adapter = new StringListAdapter(
				activity, items);
		select_dialog.setAdapter(adapter, new PlaylistActionListener(activity, playlist));
		select_dialog.setCancelable(true);
		try {
			select_dialog.show();
		} catch (Exception e) { }
	}
	
	/** Ask user to Delete Playlist from Device */
	public static final void showDeletePlaylistDialog(final Playlist p, Activity activity) {
		if(activity == null)
			return;
		if(p == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Playlist_not_found, Style.ALERT);
			return;
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setTitle(R.string.Delete_Playlist);
		dialog.setIcon(R.drawable.ic_action_note);
		dialog.setPositiveButton(android.R.string.yes, new PlaylistDeleteListener(activity, p));
		dialog.setNegativeButton(android.R.string.no, new CancelClickListener());
			// Creating and theming sit inside the try too, so a failure in any step is swallowed
			// and nothing is shown.
			AlertDialog deleteDialog;
			try {
				deleteDialog = dialog.create();
				ViewThemeUtils.applyDialogTheme(deleteDialog, activity);
				deleteDialog.show();
			} catch (Exception ex) {
			}
	}
	
	/** Ask user to delete Album Cover */
	public static final AlertDialog showDeleteAlbumCoverDialog(Album album,Activity activity) {
		if(activity == null)
			return null;
		if(album == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
			return null;
		}
		
		AlertDialog dialog = null;
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
		deleteDialog.setTitle(album.title);
		deleteDialog.setMessage("Delete Album Cover?\nImage file will be permanently deleted.");
		// The icon is the album's scaled artwork, with the small default album image supplied for
		// when none is found.
		deleteDialog.setIcon(AlbumArt.loadScaledArtwork(activity, album.id, DefaultImages.getSmallAlbumImage(activity)));
		deleteDialog.setPositiveButton(android.R.string.yes, new AlbumCoverDeleteListener(album, activity));
		deleteDialog.setNegativeButton(android.R.string.no, new NoOpClickListener());
		try {
			// Builder.show() returns the shown dialog. It stays null if showing throws.
			dialog = deleteDialog.show();
		} catch (Exception e) { }
		return dialog;
	}

	/** Lists the given albums; picking one opens it in the album dialog */
	public static final void showAlbums(List<Album> albums, FragmentActivity activity, final UpdateListener callback) {
		if(activity == null)
			return;
		if(albums == null || albums.isEmpty()) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, R.string.Album_not_found, Style.ALERT);
			return;
		}
		Builder select_dialog = new AlertDialog.Builder(activity);
		// The first album's artist name titles the whole list.
		select_dialog.setTitle(albums.get(0).artistName);

		// Rows follow the order of albums, and AlbumSelectListener receives the same list, so a
		// row position corresponds to an album index.
		List<String> data = new ArrayList<String>(albums.size());
		for (Album a : albums) {
			data.add(a.title);
		}
		select_dialog.setAdapter(new StringListAdapter(activity, data),
				new AlbumSelectListener(albums, activity, callback));
		select_dialog.setCancelable(true);
		try {
			select_dialog.show();
		} catch (Exception e) { }
	}
}
