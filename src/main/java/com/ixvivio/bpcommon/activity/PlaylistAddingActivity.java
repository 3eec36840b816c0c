/*
 * Lists search results so the user can toggle each track's membership in one playlist: tapping a
 * track already in the playlist deletes it, tapping any other track appends it, and a Crouton
 * reports the outcome. SearchTextWatcher reacts to the search field, and TrackSearchTask loads
 * results; it runs with an empty query in onCreate and again after a bulk add. adapter.songs holds
 * the results, adapter.getSongs() is checked for membership, and adapter.selectedSongs is updated
 * on each toggle so rows redraw as selected or not.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.SimpleSongAdapter;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddingActivity extends ThemedActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
AdapterView.OnItemLongClickListener, PlayerStateListener  {

	
	Playlist playlist;
	SimpleSongAdapter adapter;
	ProgressBar progressBar;
	boolean needsRefresh;
	
	private View closeButton, moreButton;
	EditText searchField;
	TextView infoView;
	
	AsyncTask searchTask;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_addplaylisttracks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SimpleSongAdapter(this);
		
		// Set true here, in onResume and after a bulk add.
		needsRefresh = true;
				
		playlist = (Playlist) getIntent().getSerializableExtra("Playlist");
		// A missing playlist finishes the activity and returns before any view is set up.
		if(playlist == null) {
			finish();
			return;
		}

		
		infoView = (TextView) findViewById(R.id.tv_addplaylisttracks_info);
		infoView.setTypeface(TypefaceManager.getRegularTypeface(this));

		moreButton = findViewById(R.id.btn_playlistactivity_more);
		moreButton.setOnClickListener(this);
		moreButton.setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.tv_album_title);
		title.setTypeface(TypefaceManager.getPageHeaderTypeface(this));
		
		ListView list = (ListView) findViewById(R.id.list_songs);
		
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);
		
		searchField = (EditText) findViewById(R.id.tv_addplaylisttracks_search);
		searchField.setTypeface(TypefaceManager.getRegularTypeface(this));
		searchField.addTextChangedListener(new SearchTextWatcher(this));
		
		progressBar = (ProgressBar) findViewById(R.id.progress_songlistloading);
		
		list.setAdapter(adapter);
		list.setSmoothScrollbarEnabled(false);

		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		
		// The first search uses an empty query.
		searchTask = new TrackSearchTask(this, "").execute((Void)null);
		
		// RESULT_OK is set up front, so the caller receives it however the screen is closed.
		this.setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		if(searchTask != null) searchTask.cancel(false);
		// onItemClick treats a null playlist as an error, so taps arriving after this show an
		// alert.
		playlist = null;
		
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}
	

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {
		Track track = adapter.getSong(position);
		// A null track or playlist changes nothing and shows an alert.
		if(track == null || playlist == null) {
			Crouton.cancelAllCroutons();
			Crouton.showText(this, "Error adding Track", Style.ALERT);
			return;
		}
		// Tracks with id -1 are ignored without any message.
		if(track.id != -1) {
			if(adapter.getSongs().contains(track)) {
				// Deleting by track id, followed by the loop below, handles duplicates:
				// List.remove drops only the first match, so it repeats until it returns false and
				// every copy is gone.
				boolean success = PlaylistManager.deleteTrackById(getContentResolver(), track.id, playlist.id);
				if(success) { 
					if(adapter.selectedSongs != null) {
						// drop every occurrence of the track
						while(adapter.selectedSongs.remove(track)) {}
						adapter.notifyDataSetChanged();
					}
					Crouton.cancelAllCroutons();
					Crouton.showText(this, getString(R.string.X_Removed, track.title), Style.QUICKREMOVE); 
				} else {
					Crouton.cancelAllCroutons();
					Crouton.showText(this, "Failed to remove track from playlist.", Style.ALERT);
				}
			} else {
				// The add result is not checked; selectedSongs is created on first use so the row
				// redraws as selected.
				PlaylistManager.addTrackToPlaylist(track, playlist, this);
				if(adapter.selectedSongs == null) adapter.selectedSongs = new ArrayList<Track>();
				adapter.selectedSongs.add(track);
				adapter.notifyDataSetChanged();
				Crouton.cancelAllCroutons();
				Crouton.showText(this, getString(R.string.X_Added, track.title), Style.QUICKQUEUE);
			}			
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View v, int position,
			long arg3) {
		// A long press on position 0 is not consumed.
		if(position == 0) return false;
		ItemMenu.show(adapter.getSong(position), this);
		return true;
	}
	
	@Override
	public final void onPlayerStateChanged(final int reason) {
		// Only reason code 1 redraws the rows.
		if(reason == 1) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		needsRefresh=true;
		PlaybackController.getInstance().addListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() { 
		PlaybackController.getInstance().removeListener(this);
		super.onPause(); 
	}
	
	@Override 
	public void onStart() { 
		super.onStart();
		// Exceptions from this call are swallowed; it is paired with b(this) in onStop.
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
	public void reloadUI() {
		if(adapter != null) adapter.notifyDataSetChanged();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			finish();
		} else if(v == moreButton){
			// The popup and the fallback dialog both offer Add All and Remove All.
			if(AppUtils.hasHoneycomb) {
				PopupMenu popupMenu = new PopupMenu(this, v);
				Menu menu = popupMenu.getMenu();
				MenuItem addAll = menu.add(this.getString(R.string.Add_All));
				MenuItem removeAll = menu.add(this.getString(R.string.Remove_All));
				popupMenu.setOnMenuItemClickListener(new PlaylistMenuItemListener2(this, addAll, removeAll));
				popupMenu.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(playlist.title);
				List<String> entries = new ArrayList<String>(6);
				entries.add(this.getString(R.string.Add_All));
				entries.add(this.getString(R.string.Remove_All));
				StringListAdapter adapter = new StringListAdapter(this, entries);
				builder.setAdapter(adapter, new PlaylistChoiceListener(this));
				builder.setCancelable(true);
				builder.show();
			}
		}
	}

	/**
	 * Asks only when the list has rows; OK is handled by SaveSelectionListener and Cancel by
	 * CancelDialogListener.
	 */
	protected final void confirmRemoveAll() {
		if(adapter != null && !adapter.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Confirm);
			builder.setMessage(R.string.Remove_All);
			builder.setPositiveButton(android.R.string.ok, new SaveSelectionListener(this));
			builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
			builder.setCancelable(true);
			builder.show();
		}
	}
	
	/**
	 * Appends every non-null search result missing from the membership list in one call, then
	 * restarts the search with the current text. Example: results A, B, C with A already present
	 * appends B and C. When every result is already present, an empty list is passed to
	 * appendTracks.
	 */
	protected final void addMissingTracks() {
		if(adapter == null || adapter.isEmpty()) return;
		List<Track> adapterSongs = adapter.songs;
		if(adapterSongs == null || adapterSongs.isEmpty()) return;
		List<Track> existing = adapter.getSongs();
		List<Track> toAdd = new ArrayList<Track>(8);
		for (Track track : adapterSongs) {
			if(track == null) continue;
			if(!existing.contains(track)) {
				toAdd.add(track);
			} 
		}
		PlaylistManager.appendTracks(this, toAdd, playlist.id);
		if(searchTask != null) searchTask.cancel(false);
		needsRefresh = true;
		searchTask = new TrackSearchTask(this, searchField.getText().toString()).execute((Void)null);
	}
}
