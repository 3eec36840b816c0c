/*
 * Lets the user pick new cover art for the album passed in the intent extra "Album". onCreate
 * fills the search box with the album title and starts a search at once. searchArt clears the
 * list, checks the network and runs an AlbumArtSearchTask, cancelling any earlier one; the Enter
 * key, the search button and the editor action can start new searches. Tapping a result that has
 * an image asks for confirmation before handing it to DownloadImageDialogListener. A successful
 * result for request code 13 goes, with a progress dialog, to SetImageFromIntentTask.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.ThemedActivity;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class AlbumArtPickerActivity extends ThemedActivity implements
		View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Read by onItemClick and reloadUI; reloadUI checks it for null first.
	 */
	BaseAdapter adapter;
	ListView listView;
	Album album;

	EditText searchBox;
	private View moreButton;
	private AsyncTask searchTask;
	TextView infoText;
	ProgressBar progressBar;

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_coversearch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface regular = TypefaceManager.getRegularTypeface(this);

		listView = (ListView) findViewById(R.id.list_songs);
		album = (Album) getIntent().getSerializableExtra("Album");

		Button searchButton = (Button) findViewById(R.id.btn_activity_albumArt_search);
		searchButton.setTypeface(regular);
		searchBox = (EditText) findViewById(R.id.tv_activity_albumArt_search);
		searchBox.setOnKeyListener(this);
		searchBox.setTypeface(regular);
		
		moreButton = findViewById(R.id.btn_playlistactivity_more);
		moreButton.setOnClickListener(this);
		
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));

		TextView externalArtView = (TextView) findViewById(R.id.tv_activity_albumArt_externalart);
		externalArtView.setTypeface(regular);
		externalArtView.setOnClickListener(new PickImageClickListener(this));
	
		searchButton.setOnClickListener(new SearchClickListener(this));

		TextView tv = (TextView) findViewById(R.id.tv_activity_albumArt_title);
		tv.setTypeface(TypefaceManager.getBoldTypeface(this));

		infoText = (TextView) findViewById(R.id.tv_activity_albumArt_infotext);
		infoText.setTypeface(regular);
		
		// Shows the offline notice early; searchArt below repeats the check and sets the same
		// text.
		if (!AppUtils.isNetworkConnected(this)) {
			infoText.setText(R.string.No_internet);
		}
		
		ImageButton closeButton = ((ImageButton) findViewById(R.id.btn_playlistactivity_close));
		closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_slidingmenuitems));
		closeButton.setOnClickListener(new CloseClickListener(this));
		
		progressBar = (ProgressBar) findViewById(R.id.progress_songlistloading);

		listView.setSmoothScrollbarEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);


		// A null album finishes the screen; onItemClick relies on album.title for its dialog text.
		if (album != null) {
			searchBox.setText(album.title);
			// Selecting the prefilled title lets the first keystroke replace it.
			searchBox.selectAll();
			searchArt(album.title);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (searchTask != null) {
			// cancel(false) does not interrupt a running background step, but it marks the task so
			// that onPostExecute is not called after the activity is gone.
			searchTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Object o = adapter.getItem(position);

		// Only results of type fm.last.api.b are acted on; taps on any other item do nothing.
		if (o != null && o instanceof fm.last.api.b) {
			final fm.last.api.b item = (fm.last.api.b) o;
			
			// A result counts as imageless when its d array is null or empty, or when the first
			// entry or that entry's a string is null or empty. In that case a quick crouton
			// replaces any crouton already showing.
			if (item.d == null || item.d.length == 0 ||
					item.d[0] == null || item.d[0].a == null ||
					item.d[0].a.length() == 0) {
				Crouton.cancelAllCroutons();
				Crouton.showText(this, R.string.no_images_found, Style.QUICKREMOVE);
			} else {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setMessage(getString(R.string.set_image_for_X, album.title));
				b.setPositiveButton(android.R.string.yes, new DownloadImageDialogListener(this,item));
				b.setNegativeButton(android.R.string.cancel, new CancelPickerDialogListener(this));
				b.setCancelable(true);
				b.create().show();
			}
			
		} 
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == moreButton) {
			PopupMenu menu = new PopupMenu(this, v);
			MenuItem mi0 = menu.getMenu().add(R.string.web_search_for_image);
			menu.setOnMenuItemClickListener(new MenuItemShareListener(this, mi0));
			
			menu.show();
		}
	}

	public final void searchArt(final String albumName) {
		// The list is emptied first so that results of a previous query never appear under a new
		// one.
		listView.setAdapter(null);
		if (!AppUtils.isNetworkConnected(this)) {
			infoText.setText(R.string.No_internet);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		} else {
			infoText.setText("");
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fragment_start));
			}
			// Only the newest search should deliver results, so starting one cancels the one
			// before.
			if (searchTask != null) {
				searchTask.cancel(false);
			}
			searchTask = new AlbumArtSearchTask(this, albumName).execute((Void) null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any exception from this call is swallowed so it cannot stop the activity from starting;
		// onStop wraps its b call the same way.
		try {
		    com.google.a.a.a.n.a().a(this);
		} catch (Exception e) {}
	}

	@Override
	public  void onStop() {
		super.onStop();
		try {
		    com.google.a.a.a.n.a().b(this);
		} catch (Exception e) {}
	}

	@Override
	public void reloadUI() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // Only a successful result for request code 13 is handled; every other result goes
		 // straight to the superclass.
		 if(resultCode==Activity.RESULT_OK && requestCode==13){
			 	final ProgressDialog progress = new ProgressDialog(this);
				progress.setIndeterminate(true);
				progress.setMessage(getString(R.string.setting_album_cover));
				progress.show();
				new SetImageFromIntentTask(this, intent, progress).execute((Void) null);
		 }
		 super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on key-down only, so one Enter press runs one search. Returning true keeps Enter
		// out of the text box, and other keys return false so they type normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if(searchBox!=null){
					searchArt(searchBox.getText().toString());
				}
				return true;
			}
		}
		return false;
	}

}
