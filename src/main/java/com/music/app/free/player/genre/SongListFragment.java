/*
 * Shows all songs in a list whose row 0 is a shuffle entry and whose other rows are tracks in the
 * chosen sort order. Tracks come from the soft-referenced cache in MediaUtils.lookupCacheRef when
 * it holds more than ten entries, and otherwise from a SongLoadTask that setMultiSelectMode starts
 * and that writes into this fragment's adapter and listView2. Taps and long presses build a play
 * queue through PlaybackController, and the overflow button offers sort orders whose listeners
 * reset the scroll and reload. The static listPosition and listOffset keep the scroll across
 * instances: onPause saves them, and both onActivityCreated and the load task restore them.
 */
package com.music.app.free.player.genre;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.browse.MultiSelectFragment;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;
import com.music.app.free.player.adapters.SongListAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public final class SongListFragment extends MultiSelectFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener, OverflowClickListener {

	/**
	 * Lets the first onResume after the view is built skip an adapter refresh; later resumes
	 * refresh the rows.
	 */
	private boolean firstResume = false;
	/**
	 * The same list as the inherited listView, typed as ListView so this class and SongLoadTask
	 * can call setSelectionFromTop on it.
	 */
	ListView listView2;
	
	/**
	 * Index of the first visible row and the pixel top of that row, passed together to
	 * setSelectionFromTop.
	 */
	static int listPosition = 0;
	static int listOffset = 0;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_songs, container, false);
        return v;
    }
    
	@SuppressLint("NewApi")
	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
		// Both references are assigned before the activity check, so they are set even on the
		// early return.
		listView = listView2 = (ListView) getView().findViewById(R.id.list_songs);
		if(getActivity() == null) {
			super.onActivityCreated(savedInstanceState);
			return;
		}
		
		if(adapter == null || adapter.isEmpty()) {
			// A cached array of ten entries or fewer starts a fresh load instead; for example, a
			// cache of 11 entries (shuffle row plus ten tracks) is reused.
			if(MediaUtils.lookupCacheRef != null && MediaUtils.lookupCacheRef.get() != null && MediaUtils.lookupCacheRef.get().length > 10) {
				adapter = new SongListAdapter(getActivity(), this, MediaUtils.lookupCacheRef.get());
			} else {
				adapter = new SongListAdapter(getActivity(), this);
				
				ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress_songlistloading);
				if(bar != null)
					bar.setVisibility(View.VISIBLE);
				// Besides storing false in multiSelectEnabled, this call starts the SongLoadTask.
				this.setMultiSelectMode(false);
			}
		} else {	
			// A kept adapter is pointed at this instance, so overflow clicks reach the current
			// fragment.
			adapter.setOverflowListener(this);
		}
		
		listView2.setAdapter(adapter);
		
		this.firstResume = false;
		listView2.setSelectionFromTop(listPosition, listOffset);
		
		listView2.setOnItemClickListener(this);
		listView2.setOnItemLongClickListener(this);
		
		super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		if(adapter == null || adapter.isEmpty())
			return;
		
		// Row 0 is the Track.SHUFFLE_TRACK entry that SongLoadTask puts at index 0.
		if(position == 0) {
	    	if(adapter.getCount() <= 0)
	    		return;
	    	
	    	SongLibrary.ensureServiceRunning(getActivity());
			PlaybackController pb = PlaybackController.getInstance();
			
			
			Track[] songs = adapter.tracks;
	
	    	int size = adapter.getTrackCount();
	    	
	    	pb.clearQueues();
	    	// Counting down from size - 1 to 1 visits every real track and skips the shuffle
	    	// entry; with size 4 it passes songs[3], songs[2] and songs[1].
	    	for(int i =size -1; i > 0 ; i--) {
	    		pb.removeTrackSilently(songs[i]);
	    	}
	
			pb.shuffleUpcoming(false);
			pb.startCurrent();
			AppUtils.showCrossfadeWarning(getActivity());
			
		} else {
			try{
				PlaybackController pb = PlaybackController.getInstance();
				SongLibrary.ensureServiceRunning(getActivity());
	
	    		Track[] songs = adapter.tracks;
	    		int size = songs.length;
	
	    		pb.clearQueues();
	
				// Shuffle is turned off while the queue is built and skipped through, and the
				// previous mode is put back afterwards.
				int curMode = pb.shuffleMode;
				pb.setShuffleMode(0);
	
	    		for(int i =size -1; i > 0 ; i--) {
	    			pb.removeTrackSilently(songs[i]);
	    		}
	
	    		// size > 1 means at least one real track besides the shuffle row; the row index is
	    		// used as the skip count.
	    		if(size > 1) pb.skipForward(position);
	
				pb.setShuffleMode(curMode);
				
				AppUtils.showCrossfadeWarning(getActivity());
			} catch(Throwable e) {
				// Any failure while building the queue shows an alert and is logged instead of
				// propagating.
				Crouton.showText(getActivity(), "Error Playing Tracks", Style.ALERT);
				AppUtils.logException(e);
			}
		}
	
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		if(adapter == null)
			return false;
		
		
		// A long press on the shuffle row plays all tracks without calling shuffleUpcoming, unlike
		// a tap on the same row.
		if(position == 0){
			if(adapter.getCount() > 0) {
				SongLibrary.ensureServiceRunning(getActivity());
				PlaybackController pb = PlaybackController.getInstance();
				pb.clearQueues();
				
				// The same countdown as in onItemClick, reading tracks through getTrack instead of
				// the array.
				for(int i = adapter.getTrackCount() - 1; i > 0 ; i--) {
					pb.removeTrackSilently(adapter.getTrack(i));
				}
				pb.startCurrent();
				
				Crouton.cancelAllCroutons();
				Crouton.showText(getActivity(), "Playing all Tracks in Normal order", Style.INFO);
				
				AppUtils.showCrossfadeWarning(getActivity());
			}
		} else {
			// Every other row opens the item menu for its track.
			Track track = adapter.getTrack(position);
			ItemMenu.show(track, getActivity());
		}
		return true;
	}
	
	@Override
    public final void onResume() {
		// Registered on every resume, including the early return below; onPause removes it.
		PlaybackController.getInstance().addListener(this);
		if(getActivity() == null) {
    		super.onResume();
    		return;
    	}
	
    	if (!firstResume)
    		firstResume = true;
    	else {
    		if(adapter != null)
    			adapter.notifyDataSetChanged();
		}
    	super.onResume();
    }
    
    @Override
    public final void onPause() {
    	
    	PlaybackController.getInstance().removeListener(this);
    	try {
    		// If listView2 is null the exception is swallowed and the previous values are kept.
    		listPosition = listView2.getFirstVisiblePosition();
    		View v = listView2.getChildAt(0);
    		// The top of the first child is zero or negative when that row is partly scrolled off;
    		// an empty list saves 0.
    		listOffset = (v == null) ? 0 : v.getTop();
    	} catch(Throwable e) {}
    	
    	super.onPause();
    }

	private AsyncTask loadTask;
    @Override
    public final void onDestroy() {
    	if(loadTask != null)
    		loadTask.cancel(false);
    	super.onDestroy();
    }
    
    @Override
	protected final void setMultiSelectMode(boolean mode) {
    	// SongLoadTask reads this flag: when it is true on Jelly Bean MR2 and later, the list
    	// animates in and the flag is reset to false.
    	this.multiSelectEnabled = mode;
    	
    	// The earlier load is cancelled so its onPostExecute cannot overwrite the newer result.
    	if(loadTask != null)
    		loadTask.cancel(false);
		// From Ice Cream Sandwich on, the task runs on AppUtils.threadPool instead of the default
		// executor.
		if(AppUtils.hasIceCreamSandwich) {
			loadTask = new SongLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void)null);
		} else {
			loadTask = new SongLoadTask(this).execute((Void)null);
		}
	}
	
	@Override
	public final void onPlayerStateChanged(int event) {
		// Only player events 1 and 8 refresh the rows.
		if(event == 1 || event == 8) {
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void onOverflowClick(View view) {
		if(getActivity() == null)
			return;
		
		// The first eleven entries of this array are offered, in array order.
		SortOption[] sortOptions = SortOrders.getAlbumSortOptions();
		// A popup menu is used on Ice Cream Sandwich and later, and a list dialog on older
		// versions.
		if(AppUtils.hasIceCreamSandwich) {
			PopupMenu popupMenu = new PopupMenu(getActivity(), view);
			Menu menu = popupMenu.getMenu();
			
			for(int i = 0; i < 11; i++) {
				final SortOption check = sortOptions[i];
				MenuItem item = menu.add(check.labelResId);
				// Each menu item gets its own listener bound to its option.
				item.setOnMenuItemClickListener(new SortMenuItemListener(this,
						check));
			}
			popupMenu.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.Sort);
			
			// Populate List
			List<String> sortOptionList = new ArrayList<String>(11);
			for(int i = 0; i < 11; i++) { sortOptionList.add(getString(sortOptions[i].labelResId)); }
			StringListAdapter listAdapter = new StringListAdapter(getActivity(), sortOptionList);
			
			// The dialog listener maps the clicked index back into this same array, so the list
			// order must match the array order.
			builder.setAdapter(listAdapter, new SortDialogListener(this,
					sortOptions));
			
			builder.setCancelable(true);
			// Exceptions from show are ignored, so the dialog simply does not appear.
			try {
				builder.show();
				
			} catch(Exception e) {}
		}		
	}
}
