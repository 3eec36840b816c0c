/*
 * Background half of a search covering playlists, genres and tracks. It queries MediaStore with
 * LIKE on the escaped text, optionally caps each section at 8 rows, and builds a list of optional
 * section headers, items and DividerItem "more" markers. That list is merged into the shared
 * ResultSink under its lock: if the other task has not finished, the list is stored; otherwise it
 * is appended after the other task's results and posted to the adapter's handler. Query failures
 * publish an empty contribution the same way, so the other task's results still appear.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.ixvivio.bpcommon.media.Folder;
import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

final class SearchAllTask implements Runnable {
	private String query;
	private ResultSink sink;
	final SearchAdapter adapter;
	
	SearchAllTask(SearchAdapter searchadapter, ResultSink sink, String query) {
		super();
		this.adapter = searchadapter;
		this.sink = sink;
		this.query = query;
	}
	
	public final void run() {
		Cursor trackResult = null;
		Cursor genreResult = null;
		
		// With all three sources off, only an empty contribution is published; if this task
		// finishes second, that still triggers the post.
		if (!adapter.options.searchTracks && !adapter.options.searchPlaylists && !adapter.options.searchGenres) {
			List list = new ArrayList(0);
			synchronized(this.sink) {
				if(sink.results == null) {
					sink.results = list;
				} else {
					sink.results.addAll(list);
					if(adapter.handler != null)
						adapter.handler.post(new ResultsUpdater(adapter, sink.results));
				}
			}
			return;
		}
		
		if(adapter.options.searchTracks) {
			try {
				String filter = MediaUtils.getTrackSelectionFilter(adapter.context);
				boolean useFilter = filter != null;
				// With a base filter the LIKE clauses are parenthesized, e.g. base F becomes F AND
				// ( title LIKE ... OR artist LIKE ... OR album LIKE ... ), so the OR terms stay
				// inside the AND.
				filter = filter == null? "" : filter + " AND ( ";
				filter += android.provider.MediaStore.Audio.Media.TITLE + 
						" LIKE ('%" + query + "%') OR " +
						android.provider.MediaStore.Audio.Media.ARTIST + 
						" LIKE ('%" + query + "%') OR " +
						android.provider.MediaStore.Audio.Media.ALBUM + 
						" LIKE ('%" + query + "%')";
				if (useFilter)
					filter += " )";
			
				String sort = "title_key";
				// The cap rides on the sort string, so the provider's ORDER BY ends in limit 8.
				if(adapter.options.limitTracks) 
					sort += " limit 8";
				
				// Only ids are fetched; each is later resolved into a full Track.
				String[] projection = new String[] { android.provider.MediaStore.Audio.Media._ID };
				ContentResolver resolver = adapter.context.getContentResolver();
				// The track cursor is opened first but read last, so tracks follow playlists and
				// genres in the list.
				trackResult = resolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						projection, filter, null, sort);
				
			} catch(SQLiteException ex) {
				List list = new ArrayList(0);
				synchronized(this.sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						sink.results.addAll(list);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, sink.results));
					}
				}
				return;
			} catch(Exception ex) {
				List list = new ArrayList(0);
				synchronized(this.sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						sink.results.addAll(list);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, sink.results));
					}
				}
				return;
			}
		}
		
		// Gathers sections in order: playlists, genres, then tracks.
		List items = new ArrayList();
		
		if(adapter.options.searchPlaylists) {
			String filter = android.provider.MediaStore.Audio.Playlists.NAME + " LIKE ('%" + query + "%') ";
			Cursor playlistsCursor = null;
			try {
				String sort = android.provider.MediaStore.Audio.Playlists.NAME;
				
				if(adapter.options.limitPlaylists) 
					sort += " limit 8";
				String[] projection = new String[] {
						android.provider.MediaStore.Audio.Playlists._ID,
						android.provider.MediaStore.Audio.Playlists.NAME
				};
				
				ContentResolver resolver = adapter.context.getContentResolver();
				playlistsCursor = resolver.query(android.provider.MediaStore.Audio.Playlists.getContentUri("external"), 
						projection, filter, null, sort); 
			} catch(SQLiteException ex) {
				List list = new ArrayList();
				synchronized(this.sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						sink.results.addAll(list);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, sink.results));
					}
				}
				// Error paths from here on close the already open track cursor before returning.
				if(trackResult != null)
					trackResult.close();
				return;
			}
			
			if(playlistsCursor != null) {
				if(playlistsCursor.getCount() > 0 && adapter.options.showHeaders)
					items.add(new Folder(adapter.context.getString(R.string.Playlists_uppercase)));
				
				playlistsCursor.moveToFirst();
				for(int i = 0; i < playlistsCursor.getCount(); i++) {
					Playlist playlist = new Playlist();
					playlist.title = playlistsCursor.getString(1);
					// One specific playlist name is left out of the results.
					if(!playlist.title.equals("BlackPlayer Favorites")) {
						playlist.id = playlistsCursor.getInt(0);
						
						items.add(playlist);
					}			
					playlistsCursor.moveToNext();
				}
				// A capped query returning 8 rows may have been cut off, so a more marker follows;
				// 7 rows means the section is complete.
				if(playlistsCursor.getCount() >= 8 && adapter.options.limitPlaylists)
					items.add(new DividerItem(8));
				playlistsCursor.close();
			}
		}
		
		if(adapter.options.searchGenres) {
			
			String filter = android.provider.MediaStore.Audio.Genres.NAME + " LIKE ('%" + query + "%') ";
			
			try {
				String sort = android.provider.MediaStore.Audio.Genres.NAME;
				
				if(adapter.options.limitGenres) 
					sort += " limit 8";
				
				String[] projection = new String[] {
						android.provider.MediaStore.Audio.Genres._ID,
						android.provider.MediaStore.Audio.Genres.NAME
				};
				
				ContentResolver resolver = adapter.context.getContentResolver();
				genreResult = resolver.query(android.provider.MediaStore.Audio.Genres.getContentUri("external"), 
						projection, filter, null, sort); 
			} catch(SQLiteException ex) {
				List list = new ArrayList();
				synchronized(this.sink) {
					if(sink.results == null) {
						sink.results = list;
					} else {
						sink.results.addAll(list);
						if(adapter.handler != null)
							adapter.handler.post(new ResultsUpdater(adapter, sink.results));
					}
				}
				if(trackResult != null)
					trackResult.close();
				return;
			}
			
			if(genreResult != null) {
				if(genreResult.getCount() > 0 && adapter.options.showHeaders)
					items.add(new Folder(adapter.context.getString(R.string.Genres_uppercase)));
				
				genreResult.moveToFirst();
				for(int i = 0; i < genreResult.getCount(); i++) {
					// Column 0 is the genre id and column 1 its name, matching the projection
					// order.
					Genre genre = new Genre(genreResult.getInt(0), genreResult.getString(1));			
					items.add(genre);			
					genreResult.moveToNext();
				}
				if(genreResult.getCount() >= 8 && adapter.options.limitGenres)
					items.add(new DividerItem(7));
				
				genreResult.close();
			}
		}
		
		if(adapter.options.searchTracks && trackResult != null) {
			try {
				if(trackResult.getCount() > 0 && adapter.options.showHeaders)
					items.add(new Folder(adapter.context.getString(R.string.Tracks_uppercase)));
				// The cursor starts before the first row, so moveToNext visits each row once.
				while(trackResult.moveToNext()) {
					Track track = MediaUtils.getTrackById(trackResult.getInt(0), adapter.context);
					// Ids for which getTrackById returns null are skipped.
					if(track != null) {
						items.add(track);
					}			
				}
				if(trackResult.getCount() >= 8 && adapter.options.limitTracks)
					items.add(new DividerItem(1));
				
				trackResult.close();
			} catch(Throwable t) {
				AppUtils.logException(t);
			}
		}

		if(sink != null) {
			synchronized(sink) {
				if(sink.results == null) {
					sink.results = items;
				} else {
					// Appending keeps the other task's album and artist results ahead of this
					// task's items.
					sink.results.addAll(items);
					if(adapter.handler != null)
						adapter.handler.post(new ResultsUpdater(adapter, sink.results));
				}
			}
		}			
	}
}
