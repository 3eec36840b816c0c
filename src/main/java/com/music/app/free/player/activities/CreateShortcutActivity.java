/*
 * Runs the launcher's create-shortcut flow: the user first picks a type (track, artist, album or
 * playlist), then searches that type and taps a result. The type buttons call applyMimeType, which
 * sets the shared SearchOptions to one kind, swaps the button row for the search panel and reruns
 * the search. The type label calls toggleSearchPanel to go back to the buttons. Each text change
 * reruns SearchAdapter.search. createShortcut turns a picked item into the shortcut intent and
 * finishes with RESULT_OK.
 */
package com.music.app.free.player.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.bpcommon.activity.ThemedActivity;
import com.ixvivio.bpcommon.adapter.SearchAdapter;
import com.ixvivio.bpcommon.adapter.SearchOptions;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.model.AutoPlaylist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

public class CreateShortcutActivity extends ThemedActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ListView listView;
	private EditText searchBox;
	SearchAdapter adapter;
	/**
	 * The same object is given to the adapter at creation. applyMimeType changes its flags in
	 * place and then calls search again.
	 */
	private final SearchOptions shortcutOptions = new SearchOptions();
	CheckBox onlyMusicCheckBox;
	
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_create_shortcut;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Canceled is the default result, so leaving without picking an item returns no shortcut
		// to the launcher.
		setResult(RESULT_CANCELED);
		buttonsLayout = findViewById(R.id.layout_buttons);
		searchBox = (EditText) findViewById(R.id.tv_addplaylisttracks_search);
		Typeface regularFont = TypefaceManager.getRegularTypeface(this);
		
		onlyMusicCheckBox = (CheckBox) findViewById(R.id.chbx_shortcut_onlymusic);
		onlyMusicCheckBox.setTypeface(regularFont);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Restores the last choice saved by onCheckedChanged; it is false when nothing has been
		// saved.
		onlyMusicCheckBox.setChecked(prefs.getBoolean("create_shortcut_onlyplay", false));
		onlyMusicCheckBox.setOnCheckedChangeListener(this);

		listView = (ListView) findViewById(R.id.list_songs);
		typeView = (TextView) findViewById(R.id.tv_shortcut_settype);
		// Runs before any type is chosen, so the screen opens on the type buttons with the search
		// widgets hidden. typeView must be assigned first because the toggle reads it.
		toggleSearchPanel();
		typeView.setOnClickListener(this);
		TypefaceManager.applyRegularTypeface(typeView, this);
		TypefaceManager.applyTypefaceById(R.id.tv_shortcut_header, this);
		TypefaceManager.applyAlbumTitleTypeface(this);
		searchBox.setTypeface(regularFont);
		searchBox.addTextChangedListener(this);
		trackView = (TextView) findViewById(R.id.tv_shortcut_track);
		trackView.setTypeface(regularFont);
		trackView.setOnClickListener(this);
		
		artistView = (TextView) findViewById(R.id.tv_shortcut_artist);
		artistView.setTypeface(regularFont);
		artistView.setOnClickListener(this);
		
		albumView = (TextView) findViewById(R.id.tv_shortcut_album);
		albumView.setTypeface(regularFont);
		albumView.setOnClickListener(this);
		
		playlistView = (TextView) findViewById(R.id.tv_shortcut_playlist);
		playlistView.setTypeface(regularFont);
		playlistView.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.tv_addplaylisttracks_info);
		tv.setTypeface(regularFont);
		
		adapter = new SearchAdapter(this, null, listView,
				shortcutOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CreateShortcutItemClickListener(this));
	}

	private TextView trackView;
	private TextView artistView;
	private TextView albumView;
	private TextView playlistView;
	private TextView typeView;
	private View buttonsLayout;
	
	/**
	 * Each known string sets enabled and turns on exactly one search flag; for example, the albums
	 * string leaves only searchAlbums true. An unknown string leaves the flags unchanged but still
	 * swaps to the search panel and searches.
	 */
	void applyMimeType(String mimeType) {
		if (mimeType.equals("vnd.android.cursor.dir/playlist")) {
			shortcutOptions.searchAlbums = false;
			shortcutOptions.searchArtists = false;
			shortcutOptions.searchTracks = false;
			shortcutOptions.enabled = true;
			shortcutOptions.searchGenres = false;
			shortcutOptions.searchPlaylists = true;
		} else if (mimeType.equals("vnd.android.cursor.dir/artists")) {
			shortcutOptions.searchAlbums = false;
			shortcutOptions.searchArtists = true; // artists
			shortcutOptions.searchTracks = false;
			shortcutOptions.enabled = true;
			shortcutOptions.searchGenres = false;
			shortcutOptions.searchPlaylists = false;
		} else if (mimeType.equals("vnd.android.cursor.dir/audio")) {
			shortcutOptions.searchAlbums = false;
			shortcutOptions.searchArtists = false;
			shortcutOptions.searchTracks = true; //all tracks
			shortcutOptions.enabled = true;
			shortcutOptions.searchGenres = false;
			shortcutOptions.searchPlaylists = false; 
		} else if (mimeType.equals("vnd.android.cursor.dir/albums")) {
			shortcutOptions.searchAlbums = true; //albums
			shortcutOptions.searchArtists = false;
			shortcutOptions.searchTracks = false;
			shortcutOptions.enabled = true;
			shortcutOptions.searchGenres = false;
			shortcutOptions.searchPlaylists = false; 
		}
		// Hides the type buttons with a fast fade only if they are showing, then reveals whichever
		// search widgets are hidden.
		if (buttonsLayout.getVisibility()==View.VISIBLE) {
			buttonsLayout.setVisibility(View.GONE);
			buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.logo_fade_fast));
		}
		if (searchBox.getVisibility()!=View.VISIBLE) {
			searchBox.setVisibility(View.VISIBLE);
		}
		if (onlyMusicCheckBox.getVisibility()!=View.VISIBLE) {
			onlyMusicCheckBox.setVisibility(View.VISIBLE);
		}
		if (listView.getVisibility()!=View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
		}
		if (typeView.getVisibility()!=View.VISIBLE) {
			typeView.setVisibility(View.VISIBLE);
		}
		// Reruns the current query, so switching type updates the results without retyping.
		adapter.search(searchBox.getText().toString());
	}
	
	/**
	 * Reverses applyMimeType's view changes. It brings back the type buttons, animating only if
	 * they were hidden, and hides the search widgets with INVISIBLE so they keep their layout
	 * space.
	 */
	@SuppressLint("NewApi")
	private void toggleSearchPanel() {
		if (buttonsLayout.getVisibility()!=View.VISIBLE) {
			buttonsLayout.setVisibility(View.VISIBLE);
			buttonsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.nowplaying_enter));
		}
		if (searchBox.getVisibility()==View.VISIBLE) {
			searchBox.setVisibility(View.INVISIBLE);
		}
		if (listView.getVisibility()==View.VISIBLE) {
			listView.setVisibility(View.INVISIBLE);
		}
		if (onlyMusicCheckBox.getVisibility()==View.VISIBLE) {
			onlyMusicCheckBox.setVisibility(View.INVISIBLE);
		}
		if (typeView.getVisibility()==View.VISIBLE) {
			typeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
		    // Exceptions are swallowed here too, so this call cannot block start or stop.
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
		
	}

	@Override
	public void onClick(View v) {
		if (v == albumView) {
			applyMimeType("vnd.android.cursor.dir/albums");
		} else if (v == artistView) {
			applyMimeType("vnd.android.cursor.dir/artists");
		} else if (v == playlistView) {
			applyMimeType("vnd.android.cursor.dir/playlist");
		} else if (v == trackView) {
			applyMimeType("vnd.android.cursor.dir/audio");
		} else if (v == typeView) {
			toggleSearchPanel();
		}
	}

	@Override
	public boolean onMenuPress() {
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit reruns the search with the full current text under the current
		// shortcutOptions.
		adapter.search(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes synchronously, so the choice is stored before the activity can finish.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("create_shortcut_onlyplay", isChecked).commit();
	}

	// Builds the launcher shortcut for the picked item and hands it back as the activity result.
	static void createShortcut(CreateShortcutActivity activity, MediaItem item) {
		// A null item only shows a toast; the activity stays open and the result stays canceled.
		if (item == null) {
			AppUtils.showToast((Context) activity, "Failed to create shortcut");
		} else {
			Intent launchIntent = new Intent(activity, ShortcutActivity.class);
			// CLEAR_TASK takes effect only together with NEW_TASK; systems below Ice Cream
			// Sandwich use CLEAR_TOP instead. NEW_TASK is added in both cases.
			if (AppUtils.hasIceCreamSandwich) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.putExtra("mime_type", item.getMimeType());
			// A checked box sends open_player false, and an unchecked one sends true.
			launchIntent.putExtra("open_player", !activity.onlyMusicCheckBox.isChecked());
			launchIntent.putExtra("title", item.title);
			launchIntent.putExtra("id", item.id);
			Intent shortcutIntent = new Intent();
			shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
			shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", item.title);
			// Icon by type: an album uses its own art and a track uses its album's art through
			// albumId, both falling back to the small default album image. Playlists and auto
			// playlists get the playlist image, and an artist uses its cached image. Any other
			// item type gets no icon extra.
			if (item instanceof Album) {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
						AppUtils.createShortcutIcon(AlbumArt.loadScaledArtwork(activity, item.id,
						DefaultImages.getSmallAlbumImage(activity))));
			} else if (item instanceof Track) {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
						AppUtils.createShortcutIcon(AlbumArt.loadScaledArtwork(activity,
						((Track) item).albumId, DefaultImages.getSmallAlbumImage(activity))));
			} else if (!(item instanceof Playlist) && !(item instanceof AutoPlaylist)) {
				if (item instanceof Artist) {
					// Tries the internal copy of the cached artist image, then the external one.
					// It uses the default artist image when both give null or no cache entry
					// exists.
					CachedImage artistImage = ArtistImageCache.getInstance(activity).getImage(item.title);
					if (artistImage != null) {
						Bitmap bitmap = artistImage.loadInternalBitmap();
						if (bitmap == null) {
							bitmap = artistImage.loadExternalBitmap();
						}
						if (bitmap != null) {
							shortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
						} else {
							shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
									DefaultImages.getSmallArtistImage(activity).bitmap);
						}
					} else {
						shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
								DefaultImages.getSmallArtistImage(activity).bitmap);
					}
				}
			} else {
				shortcutIntent.putExtra("android.intent.extra.shortcut.ICON",
						DefaultImages.getPlaylistImage(activity).bitmap);
			}
			// A failure here is only logged and does not stop the shortcut from being returned.
			try {
				com.google.a.a.a.n.b().a("Common", "ShortcutCreated", item.getTypeName(), Long.valueOf(1L));
			} catch (Exception e) {
				AppUtils.logException(e);
			}
			// Returning this intent as the result, with the launcher INSTALL_SHORTCUT action and
			// extras, is what hands the shortcut to the caller.
			shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			activity.setResult(RESULT_OK, shortcutIntent);
			activity.finish();
		}
	}
	
}
