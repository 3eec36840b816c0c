/*
 * Shows the tracks of one playlist passed in the launching Intent under the "Playlist" extra, and
 * lets the user play, drag to reorder, swipe to remove with undo, sort, rename or delete it, and
 * open a screen for adding tracks. PlaylistLoadTask fills a DraggableSongAdapter whose row 0 is a
 * header, so list positions run one ahead of the member indices sent to PlaylistManager. Edits are
 * written through the content resolver first, and the adapter changes only when the store reports
 * success. Playback callbacks are received only between onResume and onPause.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.DraggableSongAdapter;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistActivity extends ThemedActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener, DropListener, RemoveListener {
	private final String TAG = "PlaylistActivity";
	Playlist playlist;
	DragSortListView trackList;
	
	DraggableSongAdapter playlistAdapter;

	ProgressBar progressBar;

	private View closeButton, addButton, moreButton;
	
	/**
	 * Undo state: remove() shows this Snackbar and fills the three fields below with the swiped
	 * track, its playlist member id and its list position, for the Snackbar's undo action to use.
	 */
	private Snackbar undoSnackbar;
	Track removedTrack;
	int removedTrackId, removedPosition;
	
	/**
	 * Kept so a reload or onDestroy can cancel the load that is still running.
	 */
	private AsyncTask loadTask;
	
	private View.OnClickListener undoListener = new PlaylistTrackClickListener(this);
	
	@Override
	protected final int getLayoutId() { 
		return R.layout.activity_playlist; 
	}
	
	@TargetApi(11)
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackList = (DragSortListView) this.findViewById(R.id.list_songs);

		// The controller both draws the dragged row and interprets touches, so it is installed as
		// the float view manager and as the touch listener; swipe removal follows the user
		// preference.
		DragSortController tc = new DragSortController(trackList);
		tc.setRemoveEnabled(UiPreferences.isPlaylistSwipeRemove(this));
		tc.setSortEnabled(true);
		tc.setDragInitMode(0);
		trackList.setFloatViewManager(tc);	
		trackList.setOnTouchListener(tc);
		trackList.setDropListener(this);
		trackList.setRemoveListener(this);
		
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);
		addButton = findViewById(R.id.btn_playlistactivity_add);
		addButton.setOnClickListener(this);
		
		TextView trackHeader = (TextView) this.findViewById(R.id.tv_album_title);

		playlist = (Playlist) getIntent().getSerializableExtra("Playlist");
		// Without a playlist the activity finishes, and the else branch keeps the rest of setup
		// from running, so playlistAdapter, progressBar and moreButton stay null; later methods
		// null-check them for this reason.
		if(playlist == null) { 
			Toast.makeText(getApplicationContext(), R.string.Playlist_not_found, Toast.LENGTH_SHORT).show();
			finish(); 
		} else {
			trackHeader.setTypeface(TypefaceManager.getPageHeaderTypeface(this));
			trackHeader.setText(playlist.title);
	
			progressBar = (ProgressBar) findViewById(R.id.progress_songlistloading);
			// Jelly Bean and later hide the spinner at once; older versions keep it visible while
			// the load runs.
			if(AppUtils.hasJellyBean) progressBar.setVisibility(View.GONE);
			
			// The adapter starts empty and the load task fills it.
			playlistAdapter = new DraggableSongAdapter(this, new ArrayList<Track>(0));
			trackList.setAdapter(playlistAdapter);
			trackList.setSmoothScrollbarEnabled(AppUtils.hasJellyBean);
			trackList.setOnItemClickListener(this);
			trackList.setOnItemLongClickListener(this);
	
			// Ice Cream Sandwich and later run the load on the shared AppUtils thread pool instead
			// of the default executor.
			if(AppUtils.hasIceCreamSandwich) {
				loadTask = new PlaylistLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void)null);
			} else {
				loadTask = new PlaylistLoadTask(this).execute((Void)null);
			}

			moreButton = findViewById(R.id.btn_playlistactivity_more);
			moreButton.setOnClickListener(this);
			
			// The result stays RESULT_CANCELED unless reloadUI later finds the playlist id is -1.
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected void onDestroy() { 
		// cancel(false) does not interrupt a load already running; the adapter and Snackbar are
		// released so neither outlives the activity.
		if(loadTask != null) loadTask.cancel(false);
		if (playlistAdapter != null) playlistAdapter.release();
		if(undoSnackbar != null) {
			undoSnackbar.dismiss();
			undoSnackbar = null;
		}
		Crouton.cancelAllCroutons();
		super.onDestroy(); 
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int pos, long arg) {
		// Tapping the header row plays the whole list; tapping any other row queues one track
		// starting at that position.
		if (pos == 0) {
			MediaUtils.playAllTracks(PlaylistActivity.this, playlistAdapter, true);
		} else {
			MediaUtils.queueTracksRange(PlaylistActivity.this, playlistAdapter, pos, 1);				
		} 
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long arg) {
		// A long press is always consumed: on the header it calls playAllTracks with false, and on
		// a track it opens the item menu.
		if (pos == 0) {
			MediaUtils.playAllTracks(PlaylistActivity.this, playlistAdapter, false);
		} else {
			Track t = playlistAdapter.getSong(pos); 
			ItemMenu.show(t, this);
		}
		return true;
	}

	@Override
	public final void onPlayerStateChanged(final int reason) {
		// Only reason code 1 redraws the rows; other codes are ignored.
		if(reason == 1) {
			playlistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// Paired with removeListener in onPause, so playback callbacks arrive only while the
		// activity is in the foreground.
		PlaybackController.getInstance().addListener(this);
		if (playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onPause() { 
		PlaybackController.getInstance().removeListener(this);
		super.onPause(); 
	}

	@Override
	public final void drop(int from, int to) {
		// position 0 is the header row, not a playlist entry
		if(from == 0 || to == 0) return;
		// Adapter positions include the header, so one is subtracted for the store: dragging row 3
		// to row 1 moves member 2 to member 0. The adapter moves the row only if the store move
		// succeeded, keeping the two in step.
		if(PlaylistManager.moveTrack(this.getContentResolver(), playlist.id, from-1, to-1)) {
			Track item = playlistAdapter.getSong(from);
			playlistAdapter.moveSong(item, to);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from request code 290 reloads the tracks, whatever the result code.
		if(requestCode == 290) {
			if(playlistAdapter != null) reloadTracks();
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}

	final void reloadTracks() {
		// Before Jelly Bean MR2 the list is cleared and the spinner shown during a reload; newer
		// versions keep the old rows until the new load delivers.
		if (!AppUtils.hasJellyBeanMr2) {
			if (playlistAdapter != null) playlistAdapter.setSongs(new ArrayList<Track>(0));
			if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
		}
		if(loadTask != null) 
			loadTask.cancel(false);
		loadTask = new PlaylistLoadTask(this).execute((Void)null);
	}
	
	@Override
	public void reloadUI() {
		if(playlistAdapter != null) playlistAdapter.notifyDataSetChanged();
		TextView trackHeader = (TextView) this.findViewById(R.id.tv_album_title);
		if(trackHeader != null && playlist != null) trackHeader.setText(playlist.title);
		// A playlist id of -1 closes the screen with RESULT_OK instead of showing it.
		if(playlist.id == -1) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onStart() { 
		super.onStart();
		// Any exception from this call is swallowed so onStart never fails because of it; it is
		// paired with b(this) in onStop.
		try {
			com.google.a.a.a.n.a().a(this);
		} catch (Exception e) {}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			com.google.a.a.a.n.a().b(this);
		} catch (Exception e) {}
	}

	@Override
	public final void remove(int which) {
		// The header is not a member, so swiping it only redraws the list and the row is not
		// removed.
		if(which == 0) {
			playlistAdapter.notifyDataSetChanged();
		} else {
			Track t = playlistAdapter.getSong(which);
			if(t != null) {
				// The store removes by member id, so the track id is first mapped to its member id
				// in this playlist.
				int id = PlaylistManager.getMemberId(this.getContentResolver(), t.id, playlist.id);
				boolean removed = PlaylistManager.removeMember(getContentResolver(), id, playlist.id);
				if(removed) {
					// Only the latest removal can be undone: any earlier Snackbar is dismissed,
					// and the track, member id and position are saved before the row leaves the
					// adapter.
					if(undoSnackbar != null) undoSnackbar.dismiss();
					undoSnackbar = 
						Snackbar.make(
								trackList, getString(R.string.X_Removed, t.title), Snackbar.LENGTH_LONG);
					ViewThemeUtils.applySnackbarTheme(undoSnackbar, this);
					undoSnackbar.setAction(R.string.undo, undoListener);
					undoSnackbar.show();
					removedTrack = t;
					removedTrackId = id;
					removedPosition = which;
					playlistAdapter.removeSong(which);
				} else {
					// A failed store removal redraws the list so the swiped row returns.
					playlistAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() { 	
		finish();
		// Plays only an exit animation; the 0 means no enter animation.
		overridePendingTransition(0, R.anim.text_slide_right2); 
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
			overridePendingTransition(0, R.anim.text_slide_right2);
		} else if(v == addButton) {
			NavigationUtils.openPlaylistAdding(playlist, this);
		} else if(v == moreButton) {
			// Honeycomb and later get an eight-item PopupMenu; older devices get a six-entry
			// dialog that has no album-artist sort and no duplicate removal.
			if(AppUtils.hasHoneycomb) {
				PopupMenu popupMenu = new PopupMenu(this, v);
				Menu menu = popupMenu.getMenu();
				MenuItem sortAZ = menu.add(R.string.sort_Title_AZ);
				MenuItem sortZA = menu.add(R.string.sort_Title_ZA);
				MenuItem sortAlbum = menu.add(R.string.sort_album_track_number);
				MenuItem sortAlbumArtist = menu.add("Sort Album - Artist");
				MenuItem sortArtist = menu.add(R.string.sort_artist_asc);
				MenuItem rename = menu.add(R.string.Rename);
				MenuItem delete = menu.add(R.string.Delete);
				MenuItem removeDuplicates = menu.add(R.string.remove_duplicates);
				popupMenu.setOnMenuItemClickListener(new PlaylistMenuItemListener(this, sortAZ, sortZA, sortAlbum, sortAlbumArtist, sortArtist, rename, delete, removeDuplicates));
				popupMenu.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(playlist.title);

				List<String> entries = new ArrayList<String>(6);
				entries.add("Sort A-Z");
				entries.add("Sort Z-A");
				entries.add("Sort by Album");
				entries.add("Sort by Artist");
				entries.add(this.getString(R.string.Rename));
				entries.add(this.getString(R.string.Delete));

				StringListAdapter adapter = new StringListAdapter(this, entries);
				builder.setAdapter(adapter, new PlaylistDialogListener(this));
				builder.setCancelable(true);
				builder.show();
			}
		}
	}

	void sortTracks(Comparator comparator) {
		sortTracks(this, comparator);
	}

	/**
	 * Collects every adapter track that is non-null and not id -1, deletes them from the playlist,
	 * sorts them and appends them back in that order, then reloads. Example: titles C, A, B with
	 * an A-Z comparator are written back as A, B, C. A null comparator or an empty adapter does
	 * nothing, and any Throwable is logged and shown as "Failed to sort".
	 */
	static void sortTracks(PlaylistActivity activity, Comparator comparator) {
		try {
			if(comparator != null && activity.playlistAdapter != null && !activity.playlistAdapter.isEmpty()) {
				List<Track> tracks = new ArrayList<Track>(activity.playlistAdapter.getCount());
				List<Integer> trackIds = new ArrayList<Integer>(activity.playlistAdapter.getCount());
				for (Track track : (List<Track>) activity.playlistAdapter.getSongs()) {
					if(track != null && track.id != -1) {
						tracks.add(track);
						trackIds.add(track.id);
					}
				}
				// the tracks are taken out of the playlist and written back in sorted order
				if(PlaylistManager.deleteTracks(activity.getContentResolver(), trackIds.toArray(new Integer[trackIds.size()]), activity.playlist.id)) {
					// Sorting and appending happen only after the delete succeeds, so a failed
					// delete never leads to an append.
					Collections.sort(tracks, comparator);
					PlaylistManager.appendTracks(activity, tracks, activity.playlist.id);
					activity.reloadTracks();
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity, "Failed to sort", Style.ALERT);
				}
			}
		} catch (Throwable e) {
			AppUtils.logException(e);
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, "Failed to sort", Style.ALERT);
		}
	}
}
