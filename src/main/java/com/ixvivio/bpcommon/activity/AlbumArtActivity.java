/*
 * Shows a song list backed by SongListAdapter2 and hands loading to an AlbumListLoadTask started
 * at the end of onCreate. Click and long-click listeners are attached first, and a delete listener
 * on the "more" button is added only when the launching intent's "Delete" extra is true. The task
 * is kept in a field so onDestroy can cancel it, and onLoadComplete fades the list in once loading
 * is done.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivio.bpcommon.adapter.SongListAdapter2;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

public class AlbumArtActivity extends ThemedActivity implements View.OnClickListener {

	ProgressBar loadingProgress;
	private AsyncTask loadTask;
	SongListAdapter2 adapter;
	boolean deleteEnabled;
	
	@Override
	public void reloadUI() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TypefaceManager.applyTypefaceById(R.id.tv_activity_albumArt_title, this);

		ListView lv = (ListView) findViewById(R.id.list_songs);
		findViewById(R.id.btn_playlistactivity_close).setOnClickListener(this);
		// Defaults to false, so the "more" button keeps its layout visibility and gets no listener
		// unless the caller asks for deletion.
		deleteEnabled = getIntent().getBooleanExtra("Delete", false);
		lv.setOnItemClickListener(new AlbumArtItemClickListener(this));
		lv.setOnItemLongClickListener(new AlbumArtItemLongClickListener(this));

		loadingProgress = (ProgressBar) findViewById(R.id.progress_songlistloading);
		adapter = new SongListAdapter2(this, true, null);
		lv.setAdapter(adapter);
		
		if (deleteEnabled) {
			View moreAlbumButton = findViewById(R.id.btn_playlistactivity_more);
			moreAlbumButton.setVisibility(View.VISIBLE);
			moreAlbumButton.setOnClickListener(new AlbumArtDeleteClickListener(this));
		}
	
		// Started last so the adapter and listeners already exist when loaded data arrives; the
		// stored reference lets onDestroy cancel it.
		loadTask = new AlbumListLoadTask(this, getApplicationContext()).execute();
	}

	/** Fades the album list in once AlbumListLoadTask has hidden the progress view. */
	static void onLoadComplete(AlbumArtActivity activity) {
		AppUtils.animateViewIn(activity.findViewById(R.id.list_songs), activity);
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		if (loadTask != null) {
			// cancel(false) does not interrupt a running background pass, but AsyncTask then calls
			// onCancelled instead of onPostExecute.
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			com.google.a.a.a.n.a().a(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			com.google.a.a.a.n.a().b(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_albumart;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 422 redraws the rows; every result is still passed on
		// to the superclass.
		if (requestCode==422 && resultCode==RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
