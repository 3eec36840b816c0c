/*
 * Shows a grid of artists and fills its adapter either from the shared cache in
 * MediaUtils.queueCacheRef or, when that cache is missing or cleared, through a background
 * AlbumLoadTask. That task later writes the loaded artists into this fragment's adapter, hides its
 * progress bar and scrolls its grid view. Tapping a cell opens it as an artist, and a long press
 * shows the item menu. The static savedPosition carries the first visible cell across instances:
 * onPause writes it, and both onActivityCreated and the load task scroll back to it.
 */
package com.music.app.free.player.genre;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;
import com.music.app.free.player.adapters.GridItemAdapter;

/**
* Grid fragment that loads the library items from the media store and shows them.
*/
public final class AlbumGridFragment2 extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
    /**
     * gridView, progressBar and adapter are package-visible so AlbumLoadTask can update them from
     * onPostExecute.
     */
    GridView gridView;
	ProgressBar progressBar;
	
	// Adapter
	GridItemAdapter adapter;
	
	// Remember Scroll Position
	static int savedPosition = 0;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_grid, container, false);
        return v;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        gridView = (GridView) getView().findViewById(R.id.gridview_album);

		gridView.setSmoothScrollbarEnabled(false);
		gridView.setFastScrollEnabled(true);
		gridView.setScrollbarFadingEnabled(true);

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
		// An adapter that already holds items is kept as is, so no reload is started.
		if(adapter == null || adapter.isEmpty()) {
			// The reference is null before any cache exists, and get() returns null once the soft
			// reference has been cleared; both cases fall back to a fresh load.
			if(MediaUtils.queueCacheRef == null || MediaUtils.queueCacheRef.get() == null) {
				this.progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumgridloading);
				// Starts with no items; AlbumLoadTask fills them in later.
				adapter = new GridItemAdapter(getActivity(), null);
				// The bar is only shown without Jelly Bean, and onPostExecute hides it under the
				// same check.
				if(!AppUtils.hasJellyBean && progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Kept in loadTask so onDestroy can cancel it.
				loadTask = new AlbumLoadTask(this).execute((Void) null);
			} else {
				adapter = new GridItemAdapter(getActivity(), MediaUtils.queueCacheRef.get());
			}
		}
		gridView.setAdapter(adapter);
		// With an empty adapter this has nothing to scroll to yet, so the load task sets the same
		// position again once items arrive.
		gridView.setSelection(savedPosition);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public final void onPause() {
    	// If onActivityCreated never ran, gridView is null; the exception is swallowed and the
    	// previous position is kept.
    	try {
    		savedPosition = gridView.getFirstVisiblePosition();
    	} catch(Throwable e) {}
    	super.onPause();
    }
    
	private AsyncTask loadTask;
    @Override
    public final void onDestroy() {
    	// cancel(false) lets a running doInBackground finish but stops onPostExecute from running,
    	// so a destroyed fragment's views are not touched.
    	if(loadTask != null)
    		loadTask.cancel(false);
    	super.onDestroy();
    }
    
    @Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if(adapter == null)
			return false;
		// The position indexes the adapter directly, since the grid has no header cells.
		ItemMenu.show(adapter.getItemAt(position), getActivity());
		return true;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if(adapter == null)
			return;
		Navigator.openArtist(adapter.getItemAt(position), getActivity());
	}


}
