/*
 * Dialog that lists the tracks of the album passed as the "Album" argument. It has play and queue
 * buttons, menus on tap and long press, optional swipe-down dismissal and a sort menu.
 * onCreateView builds the adapter and wires the views. onResume and onPause add and remove this
 * dialog as a PlaybackController listener, so state events refresh the list only while it is
 * visible. In the list, row 0 acts as the album row, row 1 as play-all, and higher rows as tracks.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.AlbumDetailsAdapter;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InlinedApi", "ClickableViewAccessibility" })
public final class BrowseAlbumDialogFragment extends DialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener,
		View.OnLongClickListener, OverflowClickListener {

	private Album album;
	ListView listView;
	private TextView playButton;
	private TextView queueButton;

	// Package-visible so the two sort listeners can restart its loading. It stays null when the
	// layout has no progress bar.
	AlbumDetailsAdapter adapter;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Honeycomb and later get the Holo dialog theme; older versions get the plain dialog
		// theme.
		if (AppUtils.hasHoneycomb)
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
		else
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browsealbum, container, false);

		listView = (ListView) view.findViewById(R.id.list_browseplaylist);
		album = (Album) getArguments().getSerializable("Album");		
		// A missing album shows an alert and dismisses the dialog; the view is still returned,
		// with nothing wired to it.
		if (album == null) {
			Crouton.showText(getActivity(), R.string.Album_not_found, Style.ALERT);			
			try{dismiss();}catch(Exception e){};
		} else {		
			// On tablet layouts, an album with 10 or more tracks fills its parent instead of
			// wrapping, which matches the window sizing in onStart.
			if (BaseNowPlayingActivity.tabletLayout) {
				if (album.getTrackCount() >= 10) {
					view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
				}
			}
	
			// Swipe dismissal needs Ice Cream Sandwich because it moves and fades the view. It is
			// opt-in through the album_swipe_remove preference, which is off by default.
			if (AppUtils.hasIceCreamSandwich
					&& PreferenceManager.getDefaultSharedPreferences(getActivity())
							.getBoolean("album_swipe_remove", false)) {
				// One listener plays both roles: scroll events tell it whether the list is at the
				// top and idle, and touch events drive the drag.
				SwipeDismissListener listener = new SwipeDismissListener(this, view);
				listView.setOnScrollListener(listener);
				listView.setOnTouchListener(listener);
			}
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_albumdetails);
			// When the progress bar view is missing, no adapter is created and setAdapter below
			// receives null.
			if (progressBar != null) {
				adapter = new AlbumDetailsAdapter(getActivity(), album, progressBar, listView, this);
			}
	
			Typeface tf = TypefaceManager.getRegularTypeface(getActivity());
			playButton = (TextView) view.findViewById(R.id.tv_browsealbum_play);
			playButton.setTypeface(tf);
			playButton.setOnClickListener(this);
			playButton.setOnLongClickListener(this);
	
			queueButton = (TextView) view.findViewById(R.id.tv_browsealbum_queue);
			queueButton.setTypeface(tf);
			queueButton.setOnClickListener(this);
	
			listView.setAdapter(adapter);
			listView.setSmoothScrollbarEnabled(true);
			listView.setFastScrollEnabled(true);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}

		return view;
	}
	
	@Override
	public final boolean onLongClick(View arg0) {
		// A long press on play adds the album's tracks, shows the crossfade warning and an
		// X_Queued message with the album title, then closes the dialog. Returning true for any
		// view stops the same press from also arriving as a click.
		if (arg0 == playButton) {
			AlbumHelper.addAlbumTracks(getActivity(), album);
			AppUtils.showCrossfadeWarning(getActivity());
			
			if (getActivity() != null) {
            	Crouton.cancelAllCroutons();
		        Crouton.makeText(getActivity(), 
		        		getString(R.string.X_Queued, album.title), 
		        		de.keyboardsurfer.android.widget.crouton.Style.INFO)
		        .show();	            
            }
			try {dismiss();} catch (Exception e) {}
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();		
		// Sizing happens in onStart, once the dialog window exists. On tablets the window is 460dp
		// wide; it is full height for 10 or more tracks and wraps its content otherwise.
		if (getDialog() != null && getActivity() != null && album != null)
			if (UiPreferences.isTablet(getActivity())) {
				int width = AppUtils.dpToPixels(460, getActivity());
				int height;
				if (album.getTrackCount() >= 10) {
					height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				getDialog().getWindow().setLayout(width, height);
			}
	}

	@Override
	public void onDestroy() {
		if (adapter != null)
			adapter.onSongsChanged();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 opens the album's item menu. Row 1 plays all tracks and closes the dialog only if
		// playback started. Any other row is passed to queueTracksRange together with the fixed
		// argument 2.
		if (position == 0) {			
			ItemMenu.showItemMenu(album, getActivity());			
		} else if (position == 1) {
			boolean played = MediaUtils.playAllTracks(getActivity(), adapter, true);
			if (played) {
				try {
					dismiss();
				} catch (IllegalStateException rrr) {
				}
			}
		} else {
			MediaUtils.queueTracksRange(getActivity(), adapter, position, 2);
			// After queueing, the dialog closes only when auto-open of now playing is on and the
			// host is a BaseNowPlayingActivity.
			if (AppUtils.isAutoOpenNowPlaying(getActivity())) {
				if (getActivity() instanceof BaseNowPlayingActivity) {
					try {
						dismiss();
					} catch (IllegalStateException rrr) {
					}
				}
			}
		}
	}	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {		
		// For row 1, returning false leaves the long press unconsumed. Row 0 opens the album's
		// menu and rows 2 and above open the track's menu.
		if (pos == 0) {			
			ItemMenu.showItemMenu(album, getActivity());			
		} else if (pos != 1) {
			ItemMenu.showItemMenu(adapter.getSong(pos), getActivity());			
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		// Because the dialog listens only while resumed, this refresh picks up changes made while
		// it was paused.
		PlaybackController.getInstance().addListener(this);
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onPause() {
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onPlayerStateChanged(int event) {
		// Only event 1 redraws the list, and only once the adapter exists.
		if (event == 1 && adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// Tapping play enqueues the album, and the helper shows its own message. Tapping queue
		// adds the album and shows X_Queued here. Both then close the dialog.
		if (view == playButton) {
			AlbumHelper.enqueueAlbumWithMessage(getActivity(), album);
			AppUtils.showCrossfadeWarning(getActivity());
			try {
				dismiss();
			} catch (Exception e) {
			}
		} else if (view == queueButton) {
			AlbumHelper.queueAlbum(getActivity(), album);
			if (getActivity() != null) {
            	Crouton.cancelAllCroutons();
		        Crouton.makeText(getActivity(), 
		        		getString(R.string.X_Queued, album.title), 
		        		de.keyboardsurfer.android.widget.crouton.Style.INFO)
		        .show();	            
            }
			try {
				dismiss();
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onOverflowClick(View anchor) {
		if (getActivity() != null) {
			// Only the first 10 artist sort options are offered, so that array must hold at least
			// 10 entries.
			SortOption[] options = SortOrders.getArtistSortOptions();
			// On Ice Cream Sandwich and later, a popup menu is anchored at the overflow view.
			// Older versions get a list dialog with the same labels, where the chosen index maps
			// straight back into options.
			if (AppUtils.hasIceCreamSandwich) {
				PopupMenu popup = new PopupMenu(getActivity(), anchor);
				
				Menu menu = popup.getMenu();
				for (int i = 0; i < 10; i++) {
					SortOption option = options[i];
					MenuItem item = menu.add(option.labelResId);
					item.setOnMenuItemClickListener(new SortMenuItemClickListener(this, option));
				}
				popup.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.Sort);
				
				List<String> optionNames = new ArrayList<String>(10); 
				for (int i = 0; i < 10; i++) {
					optionNames.add(getString(options[i].labelResId));
				}
				StringListAdapter adapter = new StringListAdapter(getActivity(), optionNames);
				builder.setAdapter(adapter, new SortDialogClickListener2(this, options));
			
				builder.setCancelable(true);
				try {
					builder.show();					
				} catch (Exception e) {}
			}
		}
	}
}
