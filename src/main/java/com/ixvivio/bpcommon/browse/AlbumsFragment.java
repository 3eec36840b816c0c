/*
 * Shows the album list in a ListView backed by SongListAdapter2. When MediaUtils.artCacheRef holds
 * a list of more than three entries, that list is reused; otherwise an ArtistListLoadTask starts
 * in the background while a progress bar is shown. Taps open the album dialog and long presses
 * open the album menu. onPause saves the scroll position into static fields, and onActivityCreated
 * restores it when the view is built again.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.adapter.SongListAdapter2;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import java.util.List;

public final class AlbumsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	SongListAdapter2 albumAdapter;
	private ListView listView;
	private AsyncTask loadTask;
	/**
	 * Static, so the saved scroll position is shared by every instance and outlives a destroyed
	 * fragment; onActivityCreated reads it back.
	 */
	private static int savedPosition = 0;
	private static int savedOffset = 0;
	ProgressBar progressBar;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_albums, container, false);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView) getView().findViewById(R.id.list_albums);
		listView.setSmoothScrollbarEnabled(AppUtils.hasJellyBean);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// A non-empty adapter kept from an earlier view is reused as is, so rebuilding only the
		// view triggers no reload.
		if(albumAdapter == null || albumAdapter.isEmpty())
		{
			if(MediaUtils.artCacheRef != null && MediaUtils.artCacheRef.get() != null 
					&& ((List) MediaUtils.artCacheRef.get()).size() > 3){
				albumAdapter = new SongListAdapter2(getActivity(), false, (List) MediaUtils.artCacheRef.get());
			} else {
				progressBar = (ProgressBar) getView().findViewById(R.id.progress_albumloading);
				// The adapter starts with a null list; ArtistListLoadTask, which is given this
				// fragment, is left to fill it.
				albumAdapter = new SongListAdapter2(getActivity(), false, null);
				if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
				if(AppUtils.hasIceCreamSandwich){
					loadTask = new ArtistListLoadTask(this, getActivity().getApplicationContext())
					.executeOnExecutor(AppUtils.threadPool, "");
				} else {
					loadTask = new ArtistListLoadTask(this, getActivity().getApplicationContext()).execute("");
				}
			}
		}
		listView.setAdapter(albumAdapter);
		// Restores the position saved by onPause; both values are 0 on first display, which is the
		// top of the list.
		listView.setSelectionFromTop(savedPosition, savedOffset);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ItemMenu.showAlbumMenu(albumAdapter.getSong(position),getActivity());
		return true;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Navigator.showAlbumDialog(albumAdapter.getSong(position), getActivity());
	}
	
	@Override
	public final void onDestroy() {
		// cancel(false) lets a running load finish its background work, but AsyncTask then skips
		// onPostExecute, so no result is delivered after destruction.
		if(loadTask != null) loadTask.cancel(false);
		loadTask = null;
		super.onDestroy();
	}
	
	@Override
	public final void onPause() {
		// Any exception here is ignored so super.onPause always runs.
		try{
			// Stores the first visible row and its pixel offset so setSelectionFromTop can restore
			// the exact scroll; with no child view the offset is 0.
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			savedOffset = ( v == null ) ? 0 : v.getTop();
		} catch(Throwable e)
		{
		}
		super.onPause();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 422 with RESULT_OK refreshes the rows and asks a
		// BaseNowPlayingActivity host to reload its UI; other results just go to super.
		if(requestCode == 422 && resultCode == Activity.RESULT_OK){
			if(albumAdapter != null) albumAdapter.notifyDataSetChanged();
			if(getActivity() instanceof BaseNowPlayingActivity){
				((BaseNowPlayingActivity) getActivity()).reloadUI();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
