/*
 * Background half of a search covering artists and albums. It queries MediaStore with LIKE
 * filters, excluding blacklisted ids when blacklisting is on. It builds albums, then artists, with
 * optional headers and DividerItem markers, and can merge consecutive same-named albums. Under the
 * ResultSink lock it either stores its list or, if the other task finished first, appends that
 * task's list to its own and posts the combined list; either way albums and artists end up ahead
 * of playlists, genres and tracks.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.Folder;
import com.ixvivio.bpcommon.storage.BlacklistDatabase;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

final class SearchQueryTask implements Runnable {
	private String query;
	private ResultSink sink;
	final SearchAdapter adapter;
	
	public SearchQueryTask(SearchAdapter searchadapter, ResultSink sink, String query) {
		super();
		this.adapter = searchadapter;
		this.query = query;
		this.sink = sink;
	}
	
	public final void run() {
		// With nothing to search, it publishes just the other task's results if they are already
		// there; otherwise it stores an empty list.
		if (!adapter.options.searchArtists && !adapter.options.searchAlbums) {
			List list = new ArrayList(0);
			synchronized(sink) {
				if(sink.results == null) {
					sink.results = list;
				} else {
					list.addAll(sink.results);
					if(adapter.handler != null)
						adapter.handler.post(new ResultsUpdater(adapter, list));
				}
			}
			return;
		}
		
		Cursor artistCursor = null;
		if(adapter.options.searchArtists) {
			String filter = android.provider.MediaStore.Audio.Artists.ARTIST + 
					" LIKE ('%" + query + "%')";
			
			// Filter blacklist;
			if (UiPreferences.isBlacklistingEnabled(adapter.context)) {
				BlacklistDatabase blacklist = BlacklistDatabase.getInstance(adapter.context);
				if(blacklist != null) {
					String[] ids = blacklist.getArtistIds();
					// Exclusion is added only for 1 to 997 ids; with more, no id filter is
					// applied.
					if(ids.length > 0 && ids.length < 998) { 
						// For example, ids {3, 7} give artist LIKE ('%q%') AND _id NOT IN (3,7).
						filter += " AND " + MediaStore.Audio.Artists._ID 
								+ " NOT IN (" + TextUtils.join(",", ids) + ")";
					}
				}
			}

			String sort = android.provider.MediaStore.Audio.Artists.ARTIST_KEY;
			
			String[] projection = new String[] {
					android.provider.MediaStore.Audio.Artists.ARTIST, // title
					android.provider.MediaStore.Audio.Artists._ID, // id
					android.provider.MediaStore.Audio.Artists.NUMBER_OF_TRACKS, // trackcount
					android.provider.MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
			};
			
			try {
				// As with the other sections, limit 8 rides at the end of the sort order.
				if(adapter.options.limitArtists)
					sort += " limit 8";	
				
				ContentResolver resolver = adapter.context.getContentResolver();
				artistCursor = resolver.query(android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 
						projection, filter, null, sort); 
			} catch(SQLiteException ex) {
				List list = new ArrayList(0);
				synchronized(sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						list.addAll(sink.results);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, list));
					}
				}
				return;
			} catch(Exception ex) {
				List list = new ArrayList(0);
				synchronized(sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						list.addAll(sink.results);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, list));
					}
				}
				// Unexpected query failures are also reported to Crashlytics after the empty
				// contribution is published.
				Crashlytics.logException(ex);
				return;
			}
		}

		Cursor albumCursor = null;
		if(adapter.options.searchAlbums) {
			try {
				String filter = android.provider.MediaStore.Audio.Albums.ALBUM + 
							" LIKE ('%" + query + "%') OR " + android.provider.MediaStore.Audio.Albums.ARTIST + 
							" LIKE ('%" + query + "%') ";

				if (UiPreferences.isBlacklistingEnabled(adapter.context)) {
					BlacklistDatabase blacklist = BlacklistDatabase.getInstance(adapter.context);
					if(blacklist != null) {
						String[] ids = blacklist.getAlbumIds();
						if(ids.length > 0 && ids.length < 998) { 
							// The parentheses matter because the album filter has two OR terms;
							// without them AND would bind only to the artist term.
							filter = "( " + filter + " ) AND " + MediaStore.Audio.Albums._ID 
									+ " NOT IN (" + TextUtils.join(",", ids) + ")";
						}
					}
				}

				String sort = android.provider.MediaStore.Audio.Albums.ALBUM_KEY;
				if(adapter.options.limitAlbums)
					sort += " limit 8";
				
				String[] projection = new String[] {
						android.provider.MediaStore.Audio.Albums._ID, // id
						android.provider.MediaStore.Audio.Albums.ALBUM, // album
						android.provider.MediaStore.Audio.Albums.NUMBER_OF_SONGS,
						android.provider.MediaStore.Audio.Albums.ARTIST
				};
				
				ContentResolver resolver = adapter.context.getContentResolver();
				albumCursor = resolver.query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						projection, filter, null, sort);	
			} catch(SQLiteException ex) {
				// The artist cursor is already open at this point, so the error paths close it.
				if(artistCursor != null)
					artistCursor.close();
				List list = new ArrayList();
				synchronized(sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						list.addAll(sink.results);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, list));
					}
				}
				return;
			} catch(Throwable t) {
		    	AppUtils.logException(t);	
				if(artistCursor != null)
					artistCursor.close();
				List list = new ArrayList();
				synchronized(sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						list.addAll(sink.results);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, list));
					}
				}
		    	return;
			}
		}
		
		// A missing cursor contributes 1 to the initial list capacity, e.g. 5 albums and no artist
		// query give 6.
		int albumCount = 1;
		if (albumCursor != null) {
			albumCount = albumCursor.getCount();
		}
		int artistCount = 1;
		if (artistCursor != null) {
			artistCount = artistCursor.getCount();
		}
		List items = new ArrayList(artistCount + albumCount);

		if(albumCursor != null && albumCursor.getCount() > 0 && adapter.options.showHeaders) {
			items.add(new Folder(adapter.context.getString(R.string.Albums_uppercase)));
		}			
		
		// Merging folds an album into the previous one when their names match, e.g. two adjacent
		// rows both titled X become one row with a sub-album; only directly consecutive rows
		// merge.
		boolean doMerge = AlbumHelper.isAlbumMergeEnabled(adapter.context);
		Album prevAlbum = null; // used if doMerge is enabled
		
		try {	
			while(albumCursor != null && albumCursor.moveToNext()) {
				String albumName = albumCursor.getString(1);
				// Columns follow the projection: id, album name, song count, artist.
				Album album = new Album(albumCursor.getInt(0), albumName, 
						albumCursor.getInt(2), albumCursor.getString(3));
				
				if(doMerge) {
					if(prevAlbum != null && albumName != null &&
							albumName.equals(prevAlbum.title)) {
						prevAlbum.addSubAlbum(album);							
					} else {
						items.add(album);
						prevAlbum = album;	
					}
				} else {
					items.add(album);
				}

			}
			// Eight rows from a capped query may mean more matches exist, so a more marker
			// follows.
			if(albumCursor != null && albumCursor.getCount() >= 8 && adapter.options.limitAlbums)
				items.add(new DividerItem(3));
		} catch(Throwable t) {
			AppUtils.logException(t);
		}
		
		if(adapter.options.searchArtists) {
			if(artistCursor != null && artistCursor.getCount() > 0
					&& adapter.options.showHeaders) {
				items.add(new Folder(adapter.context.getString(R.string.Artists_uppercase)));
			}
			
			try {
				while(artistCursor != null && artistCursor.moveToNext()) {
					// Projection order differs from constructor order: the id is column 1, the
					// name column 0, and column 3 (album count) is passed before column 2 (track
					// count).
					Artist artist = new Artist(artistCursor.getInt(1)
							, artistCursor.getString(0), artistCursor.getInt(3),
							artistCursor.getInt(2));
					
					items.add(artist);
				}
				if(artistCursor != null && artistCursor.getCount() >= 8
						&& adapter.options.limitArtists)
					items.add(new DividerItem(2));
			} catch(Throwable t) {
				AppUtils.logException(t);
			}
		}
		// Both cursors are closed only after both sections are built, since albums are read before
		// artists.
		if(artistCursor != null)
			artistCursor.close();
		if(albumCursor != null)
			albumCursor.close();
		
		if(sink != null) {
			synchronized(sink) {
				if(sink.results == null) {
					sink.results = items;
				} else {
					// The other task's playlists, genres and tracks are appended after this task's
					// albums and artists.
					items.addAll(sink.results);
					if(adapter.handler != null)
						adapter.handler.post(new ResultsUpdater(adapter, items));
				}
			}
		}
	}
}
