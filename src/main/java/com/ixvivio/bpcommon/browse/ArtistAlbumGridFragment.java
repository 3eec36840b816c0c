/*
 * Shows one artist's albums in a GridView. The artist comes from the serializable "Artist"
 * argument; without it, the host activity is finished. ArtistAlbumLoadTask installs a new
 * AlbumGridAdapter and hides the progress bar, and reload() starts a fresh load. A tap opens an
 * album dialog and a long press opens an album menu.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.adapter.AlbumGridAdapter;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.music.app.free.player.R;

public final class ArtistAlbumGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	Artist artist;
	AlbumGridAdapter adapter;
	GridView gridView;	
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {			
		View v = inflater.inflate(R.layout.fragment_artistalbumgrid, container, false);		
		return v;
	}
	
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		gridView = (GridView) getView().findViewById(R.id.gridview_album);
		artist = (Artist) getArguments().getSerializable("Artist");		
		if(artist == null) {
			// Finishing does not stop this callback, so super.onActivityCreated is still called on
			// this path.
			getActivity().finish();
			super.onActivityCreated(savedInstanceState);
		} else {
			// An adapter kept from an earlier view creation is reattached directly and the
			// progress bar is hidden, with no new query.
			if(adapter == null) {
				loadAlbums();
			} else {
				((ProgressBar)getView().findViewById(R.id.progress_albumgridloading)).setVisibility(View.GONE);
				gridView.setAdapter(adapter);
			}
			gridView.setSmoothScrollbarEnabled(true);
			gridView.setFastScrollEnabled(true);
			gridView.setScrollbarFadingEnabled(true);
			gridView.setOnItemClickListener(this); 
			gridView.setOnItemLongClickListener(this);
			super.onActivityCreated(savedInstanceState);
		}
	}
	
	private void loadAlbums() {
		if(AppUtils.hasIceCreamSandwich) {
			// loadTask holds only the most recently started task, and that is the one onDestroy
			// cancels.
			loadTask = new ArtistAlbumLoadTask(this).executeOnExecutor(AppUtils.threadPool, new Void[]{null});
		} else {
			loadTask = new ArtistAlbumLoadTask(this).execute(new Void[] {null});
		}
	}
	
	@Override
	public final void reload() {
		loadAlbums();
	}
	
	private AsyncTask loadTask;	
	@Override
	public final void onDestroy() {
		if(loadTask != null) {
			// cancel(false) lets the query finish but keeps onPostExecute from replacing the
			// adapter after destruction.
			loadTask.cancel(false);
		}
		super.onDestroy();	
	}
	

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {	
	if(adapter != null) {
			Navigator.showAlbumDialog(adapter.getAlbum(pos), getActivity());
		}
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int pos, long id) {
		// An exception from the menu is thrown before handled is set, so the press is reported as
		// unhandled and default long-press handling can continue.
		boolean handled = false;
		try {
			if(adapter != null) {
				ItemMenu.showAlbumMenu(adapter.getAlbum(pos), getActivity());
				handled = true;
			}
		} catch (Exception e) { }
		return handled;
	}

}
