/*
 * Library search screen: each text edit runs a search through SearchAdapter, which fills the
 * result list and info text, and a tap opens, plays or expands the chosen result according to its
 * media type. The last query is stored in preferences on destroy and restored, fully selected, on
 * create. Tapping a section divider lifts that section's limit and reruns the search, and the item
 * titled with the Tracks string plays every track result. Voice input returns through
 * onActivityResult. On KitKat with transparent windows, the back key and close button play an exit
 * animation instead of finishing at once.
 */
package com.ixvivio.bpcommon.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.blackplayer.actions.SongLibrary;
import com.ixvivio.bpcommon.adapter.DividerItem;
import com.ixvivio.bpcommon.adapter.SearchOptions;
import com.ixvivio.bpcommon.adapter.SearchAdapter;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Searching Library.
 */
public class SearchActivity extends ThemedActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Options shared by this activity's SearchAdapter; limitGenres and limitPlaylists are not set
	 * here.
	 */
	private static final SearchOptions listOptions;
    static {
        // The album, track and artist limits start true; onItemClick clears one of them when that
        // section's divider is tapped.
        listOptions = new SearchOptions();
        listOptions.showDividers = true;
        listOptions.showSubtitles = true;
        listOptions.showCounts = true;
        listOptions.showHeaders = true;
        listOptions.showShuffle = false;
        listOptions.showSectionArt = false;
        listOptions.limitAlbums = true;
        listOptions.limitTracks = true;
        listOptions.limitArtists = true;
    }
	
	private SearchAdapter resultsAdapter;
	
	private EditText searchInput;
	private TextView infoText;
	private ListView resultsList;

	private ImageView closeButton;
	private View voiceButton;
	/**
	 * Follows the transparent windows setting; together with KitKat it chooses the animated exit
	 * in onPause, onKeyDown and exitActivity.
	 */
	private boolean animationsEnabled = false;
	
	/**
	 * The fast curve drives the buttons and info text, and the slow curve drives the search field.
	 */
	private static final DecelerateInterpolator fastInterpolator = new DecelerateInterpolator(1.1f);
	private static final DecelerateInterpolator slowInterpolator = new DecelerateInterpolator(1.75f);
	
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_search;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Called before super so the screen opens without the default window transition.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		
		this.animationsEnabled = UiPreferences.isTransparentWindows(this);
		
		infoText = (TextView) findViewById(R.id.tv_searchmusic_info);
		Typeface tface = TypefaceManager.getRegularTypeface(this);
		infoText.setTypeface(tface);
		searchInput = (EditText) findViewById(R.id.tv_searchmusic_textsearch);	
		closeButton = (ImageView) findViewById(R.id.btn_searchmusic_close);
		closeButton.setOnClickListener(this);
		searchInput.setTypeface(tface);
		resultsList = (ListView) findViewById(R.id.lv_searchmusic_musiclist);
		searchInput.addTextChangedListener(this);
		
		resultsAdapter = new SearchAdapter(this, infoText, resultsList, listOptions);

		resultsList.setAdapter(resultsAdapter);
		resultsList.setSmoothScrollbarEnabled(AppUtils.hasJellyBeanMr2);
		resultsList.setFastScrollEnabled(true);

		
		resultsList.setOnItemClickListener(this);
		resultsList.setOnItemLongClickListener(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The voice button is shown only when voice_search is on, which defaults to on for
		// tablets; otherwise voiceButton stays null, which playExitAnimation checks for.
		if(prefs.getBoolean("voice_search", UiPreferences.isTablet(this))) {
			voiceButton = findViewById(R.id.btn_searchmusic_voice);
			voiceButton.setBackgroundResource(R.drawable.selector_controllerbuttons);
			voiceButton.setOnClickListener(new SearchActivityClickListener(this));
			voiceButton.setVisibility(View.VISIBLE);		
		}
		// The text watcher is already attached, so restoring the query fires onTextChanged;
		// selectAll lets new typing replace it.
		searchInput.setText(prefs.getString("last_search", ""));
		searchInput.selectAll();

		// Entry animation: the close button grows from zero size while the field slides in from 30
		// dp to the right and fades in.
		if(AppUtils.hasJellyBean) {
			
			closeButton.setAlpha(0f);
			closeButton.setScaleX(0f);
			closeButton.setScaleY(0f);
			
			searchInput.setTranslationX(AppUtils.dpToPixels(30, this));
			searchInput.setAlpha(0f);
		
			closeButton.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).setInterpolator(fastInterpolator).start();
			searchInput.animate().translationX(0f).alpha(1f).setDuration(450).setInterpolator(slowInterpolator).start();
		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			this.searchInput.requestFocus();
			resultsAdapter.search(searchInput.getText().toString());
			break;
		case android.R.id.home:
			finish();
		break;
		}
		// super is still called for both handled items.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// Replaces the default exit transition: none when the animated exit is used, otherwise a
		// fast fade.
		if(AppUtils.hasKitKat && animationsEnabled) {
			overridePendingTransition(0, 0);
		}else {
			overridePendingTransition(0, R.anim.logo_fade_fast);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs before super so the playback service is up when the screen comes back.
		SongLibrary.ensureServiceRunning(this);
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
		// commit writes synchronously, so the query is kept as the activity is torn down; the
		// adapter's view references are cleared afterwards.
		PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit().putString("last_search", searchInput.getText().toString()).commit();
    	if(resultsAdapter != null) {
    		resultsAdapter.listView = null;
    		resultsAdapter.emptyView = null;
    	}

    	Crouton.cancelAllCroutons();
		super.onDestroy();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The casts tie the codes to types: 3 album, 2 artist, 1 track, 8 playlist and 1057
		// section divider; a null item does nothing.
		MediaItem item = resultsAdapter.getItemAt(position);
		if(item != null) {
			if (item.getMediaType() == 3) {
				Navigator.showAlbumDialog((Album) item, this);
			} else if (item.getMediaType() == 2) {
				Navigator.openArtist((Artist) item, this);
			} else if (item.getMediaType() == 1) {
				MediaUtils.playTrack((Track) item, this);
				// Playing a single track also shows the crossfade warning.
				AppUtils.showCrossfadeWarning(this);
			} else if (item.getMediaType() == 8) {
				Navigator.openPlaylist((Playlist) item, this);
			} 
			else if(item.getMediaType() == 1057) {
				// Tapping a section divider hides that section
				DividerItem divider = (DividerItem) item;
				SearchOptions opt = resultsAdapter.getOptions();
				if(divider.type == 3) {
					opt.limitAlbums = false;
				}else if (divider.type == 2) {
					opt.limitArtists = false;
				}else if (divider.type == 7) {
					opt.limitGenres = false;
				}else if (divider.type == 8) {
					opt.limitPlaylists = false;
				}else if (divider.type == 1) {
					opt.limitTracks = false;
				}
				resultsAdapter.search(searchInput.getText().toString());
			}
			else if(item.getMediaType() == 4) {
				// Only a type 4 item titled with the Tracks string acts here: it plays every track
				// result and closes the screen if playback starts.
				if(getString(R.string.Tracks_uppercase).equals(item.title)) {
					List<Track> tracks = resultsAdapter.getTrackItems();
					if(MediaUtils.playTrackList(this, tracks)) this.exitActivity();
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!s.equals("") && resultsAdapter != null)
			resultsAdapter.search(s.toString());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		 // Items without a menu, such as dividers, fall through to return false, so the long click
		 // is not consumed.
		 MediaItem item = resultsAdapter.getItemAt(position);
		 if(item.getMediaType() == 3) {
			 ItemMenu.showAlbumMenu((Album) item, this);
		 }else if(item.getMediaType() == 2) {
			ItemMenu.showArtistMenu((Artist) item, this);
		 }else if(item.getMediaType() == 1) {
			 ItemMenu.showTrackMenu((Track) item, this);
		 }else if(item.getMediaType() == 8) {
			 ItemMenu.showPlaylistMenu((Playlist) item, this);
		 }else if(item.getMediaType() == 4 && getString(R.string.Tracks_uppercase).equals(item.title)) {
				List<Track> tracks = resultsAdapter.getTrackItems();
				// An empty track list shows no dialog but still consumes the long click.
				if(!tracks.isEmpty()) {
					MediaDialogs.showTrackActionsDialog(tracks, this, null);
				}
			}else { return false; }
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {com.google.a.a.a.n.a().a(this);} catch (Exception e) { }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 422 only reloads the list; code 425 is the voice search from startVoiceSearch, and
		// its first recognized phrase becomes the query.
		if (requestCode == 422
				&& resultCode == Activity.RESULT_OK) {
			reloadUI();
		}	
		else if(requestCode == 425 && resultCode == Activity.RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(results != null && !results.isEmpty()) {
				searchInput.setText(results.get(0));
				searchInput.selectAll();
				resultsAdapter.search(results.get(0));
			}
				
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void reloadUI() {
		if(resultsAdapter != null) {
			resultsAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onStop() {
		try {com.google.a.a.a.n.a().b(this);} catch (Exception e) { }
		super.onStop();
	}
	
	@Override
	public boolean onMenuPress() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the animated exit, returning true consumes the key and leaves closing to the
		// animation's listeners; otherwise finish is called and the key still passes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(AppUtils.hasKitKat && animationsEnabled) {
				playExitAnimation(); 
				return true;
			}
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("NewApi")
	private void playExitAnimation() {
		// The background fades from translucent black to transparent over 200 ms while the list
		// drops 30 dp and fades, the buttons shrink and the field slides right; the info text
		// animates only if it is visible.
		Integer colorFrom = (Integer)getResources().getColor(R.color.translucent_light_black);
		Integer colorTo = (Integer) getResources().getColor(R.color.transparent);
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ColorAnimationUpdateListener(this));
		colorAnimation.addListener(new FinishAnimatorListener(this));
		
		resultsList.animate().translationY(AppUtils.dpToPixels(30, this)).alpha(0f).setDuration(200).start();
		closeButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).setInterpolator(fastInterpolator).start();
		
		if(voiceButton != null)
			voiceButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).setInterpolator(fastInterpolator).start();
		if(infoText.getVisibility() == View.VISIBLE) {
			infoText.animate().scaleX(0.8f).scaleY(0.8f).alpha(0f).setDuration(200).setInterpolator(fastInterpolator).start();
		}
		searchInput.animate().translationX(AppUtils.dpToPixels(30, this)).alpha(0f).setDuration(200).setInterpolator(slowInterpolator).start();
        colorAnimation.setDuration(200);
        colorAnimation.start();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only the close button is handled here; the voice button has its own listener.
		if(v == closeButton) {
			exitActivity();
		}
	}
	
	/**
	 * Shared by the close button and by playback of the track list.
	 */
	private void exitActivity() {
		if(AppUtils.hasKitKat && animationsEnabled) {
			playExitAnimation();
		}else {
			finish();
		}		
	}

	// Launches the system speech recognizer; the result arrives in onActivityResult with request code 425
	static void startVoiceSearch(SearchActivity activity) {
		// If no speech recognizer is installed, an alert is shown instead of the app crashing.
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			activity.startActivityForResult(intent, 425);
		} catch (Exception e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(activity, "No Voice program found", Style.ALERT);
		}
	}
}
