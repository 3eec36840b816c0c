/*
 * Shows the songs of one Genre that arrives as the serialized "Genre" intent extra, and finishes
 * at once with a toast when that extra is absent. onCreate wires the views and calls loadSongs,
 * which cancels any earlier GenreLoadTask before starting a new one that fills the shared adapter.
 * While resumed, the activity is registered with PlaybackController and redraws its rows on player
 * state type 1. Row 0 of the list acts as a play-all row. The overflow click offers sort options
 * through a PopupMenu, or through an AlertDialog before Ice Cream Sandwich.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.adapter.SongListAdapter;
import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.SortOption;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying songs in a single genre
 */
@SuppressLint("NewApi")
public class GenreActivity extends ThemedActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PlayerStateListener, OverflowClickListener {

	ProgressBar loadingProgress;
	private AsyncTask loadTask;
	SongListAdapter adapter;
	ListView songList;
	private ImageButton closeButton;
	Genre genre;
	private TextView titleView;
	private ImageView moreButton;
	private View addButton, buttonsLayout;
	boolean updating;
	
	@Override
	public void reloadUI() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Both checks are needed because onCreate returns before assigning titleView when no genre
		// was passed.
		if (titleView != null && genre != null) {
			titleView.setText(genre.title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SongListAdapter(this, null, this);

		genre = (Genre) getIntent().getSerializableExtra("Genre");

		// The early return skips all view setup, so later callbacks see null titleView, songList
		// and buttons and must not depend on them.
		if (genre == null) {
			Toast.makeText(this, R.string.Genre_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		buttonsLayout = findViewById(R.id.layout_buttons);
		addButton = findViewById(R.id.btn_playlistactivity_add);
		updating = false;
		titleView = (TextView) findViewById(R.id.tv_album_title);
		titleView.setTypeface(TypefaceManager.getPageHeaderTypeface(this));
		titleView.setText(genre.title);
		moreButton = (ImageView) findViewById(R.id.btn_playlistactivity_more);
		moreButton.setOnClickListener(this);

		songList = (ListView) findViewById(R.id.list_songs);
		closeButton = (ImageButton) findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(this);

		loadingProgress = (ProgressBar) findViewById(R.id.progress_songlistloading);
		loadSongs();

		// On Ice Cream Sandwich and later the progress bar is hidden straight after the load is
		// started, rather than when it finishes.
		if (AppUtils.hasIceCreamSandwich) {
			loadingProgress.setVisibility(View.GONE);
		}

		songList.setAdapter(adapter);
		songList.setSmoothScrollbarEnabled(AppUtils.hasJellyBeanMr1);
		songList.setFastScrollEnabled(true);
		songList.setOnItemClickListener(this);
		songList.setOnItemLongClickListener(this);

		// The result stays RESULT_CANCELED unless something later sets another one.
		setResult(RESULT_CANCELED);
	}

	final void loadSongs() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (AppUtils.hasIceCreamSandwich) {
			// Since Honeycomb, plain execute runs tasks one at a time on a shared serial executor,
			// so the app's own pool is used here to keep this load from queuing behind other
			// tasks.
			loadTask = new GenreLoadTask(this).executeOnExecutor(AppUtils.threadPool, (Void) null);
		} else {
			loadTask = new GenreLoadTask(this).execute((Void) null);
		}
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
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		if (adapter != null) {
			adapter.onSongsChanged();
		}
		genre = null;
		super.onDestroy();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_genre;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 plays every track in the adapter and closes the activity only when MediaUtils
		// reports success; any other row queues just the one track at that position (count 1).
		if (position == 0) {
			if (MediaUtils.playAllTracks(this, adapter, true)) {
				finish();
			}
		} else {
			MediaUtils.queueTracksRange(this, adapter, position, 1);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			// Returning false leaves the long press on row 0 unhandled, so no song menu opens for
			// it.
			return false;
		}
		ItemMenu.showSongMenu(adapter.getSong(position), this);
		return true;
	}

	@Override
	public final void onPlayerStateChanged(int type) {
		// Other state types are ignored; only type 1 redraws the rows.
		if (type == 1) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Uses no enter animation and a slide-right exit, matching the close button in onClick.
		overridePendingTransition(0, R.anim.text_slide_right2);
	}
	
	@Override
	public void onResume() {
		if (adapter != null) {
		adapter.notifyDataSetChanged();
		}
		// Adding the listener here and removing it in onPause limits state callbacks to the time
		// the activity is in the foreground.
		PlaybackController.getInstance().addListener((PlayerStateListener) this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		PlaybackController.getInstance().removeListener((PlayerStateListener) this);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		if (view == closeButton) {
			finish();
			overridePendingTransition(0, R.anim.text_slide_right2);
		} else if (view == moreButton) {
			ItemMenu.showGenreMenu(genre, this);
		}
	}

	@Override
	public void onOverflowClick(View v) {
		// The album sort options are reused for the genre list.
		final SortOption[] sortOptions = SortOrders.getAlbumSortOptions();
		if (AppUtils.hasIceCreamSandwich) {
			PopupMenu popup = new PopupMenu(this, v);
			Menu menu = popup.getMenu();

			// Only the first 11 sort options are offered, and each menu item gets its own
			// GenreMenuItemClickListener bound to that option.
			for (int i = 0; i < 11; i++) {
				final SortOption so = sortOptions[i];
				MenuItem mi = menu.add(so.labelResId);
				mi.setOnMenuItemClickListener(new GenreMenuItemClickListener(this, so));
			}
			popup.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Sort);
			// The pre-Ice Cream Sandwich path shows the same 11 labels in a dialog, and
			// SortDialogClickListener is given the whole options array.
			List<String> labels = new ArrayList<String>(11);
			for (int i = 0; i < 11; i++) {
				labels.add(getString(sortOptions[i].labelResId));
			}

			StringListAdapter adapter = new StringListAdapter(this, labels);
			builder.setAdapter(adapter, new SortDialogClickListener(this, sortOptions));
			builder.setCancelable(true);
			// Any exception from showing the dialog is ignored, so it never escapes the click
			// handler.
			try {
				builder.show();
			} catch (Exception e) {}
		}
	}
}
