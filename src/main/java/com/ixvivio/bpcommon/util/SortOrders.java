/*
 * Holds a fixed catalogue of SortOption constants, each pairing a label resource with an ordering
 * string built from MediaStore audio column names plus ASC or DESC. It also exposes preset arrays
 * of them for track, album and artist lists. The chosen ordering string, not the SortOption
 * itself, is persisted in the default SharedPreferences under a key made of a list-type prefix and
 * a caller-supplied view id. Every read or write first goes through ensurePreferences, which
 * caches the preferences object in a static field, so once any call has supplied a Context, later
 * calls work even with a null one.
 */
package com.ixvivio.bpcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.music.app.free.player.R;

public final class SortOrders {
	/**
	 * Cached on the first call that passes a non-null Context and never reset, so it is shared by
	 * every view id and list type.
	 */
	private static SharedPreferences preferences;
	
	/** Ensure that SharedPreferences is available */
	private static boolean ensurePreferences(Context c) {
		// Returns false only when neither a Context nor a cached instance exists; callers then
		// fall back to their default or report failure.
		if (c == null && preferences == null) {
			return false;
		} else if (preferences != null){
			return true;
		} else if (c != null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(c);
			return true;
		} 
		return false;
	}
	
	
	/** Sort by Title A to Z and vice versa*/
	public final static SortOption 
			titleAsc = new SortOption(R.string.sort_Title_AZ, MediaStore.Audio.Media.TITLE_KEY),
			titleDesc = new SortOption(R.string.sort_Title_ZA, MediaStore.Audio.Media.TITLE_KEY + " DESC");
	

	/**Standard Order, the order of the song in the playlist**/
	public final static SortOption standardOrder = new SortOption(R.string.Standard, "play_order");

	/**Date Added descending, newest first**/
	public final static SortOption dateAddedDesc = new SortOption(R.string.sort_date_added_desc, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	
	/** Year */
	public final static SortOption yearAsc = new SortOption(R.string.sort_year_ascending, "year ASC, album_key ASC, track"),
			yearDesc = new SortOption(R.string.sort_year_descending, "year DESC, album_key ASC, track");

	/**
	 * Album
	 */
	// Order by tracknumber
	public static final SortOption albumTrackNumber = new SortOption(R.string.sort_album_track_number, AudioColumns.ALBUM_KEY
			+ " ASC, " + MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DATA);

	// Album A to Z and Z to A
	public static final SortOption albumAsc = new SortOption(R.string.sort_album_asc, AudioColumns.ALBUM_KEY + " ASC, track"),
			albumDesc = new SortOption(R.string.sort_album_desc, AudioColumns.ALBUM_KEY + " DESC, track");

	// Artist A to Z and Z to A
	public static final SortOption artistAsc = new SortOption(R.string.sort_artist_asc, AudioColumns.ARTIST_KEY + " ASC"),
			artistDesc = new SortOption(R.string.sort_artist_desc, AudioColumns.ARTIST_KEY + " DESC");
	
	/** Order by duration **/
	public static final SortOption durationAsc = new SortOption(R.string.sort_duration_asc, MediaStore.Audio.Media.DURATION + " ASC"),
			durationDesc = new SortOption(R.string.sort_duration_desc, MediaStore.Audio.Media.DURATION + " DESC");

	/** Order by file path **/
	public static final SortOption filepathAsc = new SortOption(R.string.sort_filepath_ascending, MediaStore.Audio.Media.DATA + " ASC"),
			filepathDesc = new SortOption(R.string.sort_filepath_descending, MediaStore.Audio.Media.DATA + " DESC");

	/* Album sort order*/
	public final static SortOption 
	albumTitleAsc = new SortOption(R.string.sort_Title_AZ, AudioColumns.ALBUM_KEY),
	albumTitleDesc = new SortOption(R.string.sort_Title_ZA, AudioColumns.ALBUM_KEY + " DESC");
	
	/** Album Year*/
	public final static SortOption albumYearAsc = new SortOption(R.string.sort_year_ascending, "maxyear ASC, album_key"),
			albumYearDesc = new SortOption(R.string.sort_year_descending, "maxyear DESC, album_key");
	
	/* Artist sort order */
	public final static SortOption artistNameAsc = new SortOption(R.string.sort_artist_asc, AudioColumns.ARTIST + " ASC"),
			artistNameDesc = new SortOption(R.string.sort_artist_desc, AudioColumns.ARTIST + " DESC");
	
	/**
	 * Same A to Z labels as the title sorts, but ordered by the artist key column; artistNameAsc
	 * orders by the raw artist name instead.
	 */
	public final static SortOption artistKeyAsc = new SortOption(R.string.sort_Title_AZ, AudioColumns.ARTIST_KEY + " ASC"),
			artistKeyDesc = new SortOption(R.string.sort_Title_ZA, AudioColumns.ARTIST_KEY + " DESC");
	
	
	public final static SortOption nameAsc = new SortOption(R.string.sort_Title_AZ, "name"), 
			nameDesc = new SortOption(R.string.sort_Title_ZA, "name DESC");
	
	/* Track sorting options */
	
	/** Set track sorting option */
	public final static boolean setTrackSorting(Context c, SortOption sort,  String viewID) {
		// A null sort is rejected here, before any key is built, so nothing is written.
		if (!ensurePreferences(c) || sort == null)
			return false;
			
		// Only orderClause is stored, so reading it back yields a string, not a SortOption. commit
		// writes synchronously and its result is returned; a null viewID still produces the key
		// Track_Sorting_null through string concatenation.
		return preferences.edit().putString("Track_Sorting_" + viewID, sort.orderClause).commit();	
	}
	
	/** Get track sorting option */
	public final static String getTrackSorting(Context c, String viewID, String defValue) {
		if (!ensurePreferences(c))
			return defValue;
				
		// Returns defValue both when no preferences can be obtained and when this view id has
		// never been saved.
		return preferences.getString("Track_Sorting_" + viewID, defValue);	
		
	}
	
	/** Get all sort options for use in TrackList dialogs **/
	public final static SortOption[] getTrackSortOptions() {
		
		// A fresh array is built on each call, so a caller reordering it affects no one else,
		// though the SortOption objects are shared constants. Only the track list offers
		// standardOrder, placed first.
		SortOption[] out = {
				standardOrder,
				titleAsc,
				titleDesc,
				dateAddedDesc,
				albumAsc,
				albumDesc,
				artistAsc,
				artistDesc,
				durationAsc,
				filepathAsc,
				yearAsc,
				yearDesc
		};
		
		return out;
	}
	
	
	/* Album sorting options */
	public final static SortOption[] getAlbumSortOptions() {
		
		// Same as the track list minus standardOrder.
		SortOption[] out = {	
				titleAsc,
				titleDesc,
				dateAddedDesc,
				albumAsc,
				albumDesc,
				artistAsc,
				artistDesc,
				durationAsc,
				filepathAsc,
				yearAsc,
				yearDesc
		};
		
		return out;
	}
	

	
	/* Artist sorting options */
	public final static SortOption[] getArtistSortOptions() {
		
		// Starts with albumTrackNumber and leaves out the album title sorts.
		SortOption[] out = {	
				albumTrackNumber,
				titleAsc,
				titleDesc,
				dateAddedDesc,
				artistAsc,
				artistDesc,
				durationAsc,
				filepathAsc,
				yearAsc,
				yearDesc
		};
		
		return out;
	}
	
	/** get Album sort order */
	public final static String getAlbumSorting(Context c, String viewID, String defValue) {
		if (!ensurePreferences(c))
			return defValue;
				
		return preferences.getString("Album_Sorting_" + viewID, defValue);	
	}
	
	/** get Artist sort order */
	public final static String getArtistSorting(Context c, String viewID, String defValue) {
		if (!ensurePreferences(c))
			return defValue;
				
		return preferences.getString("Artist_Sorting_" + viewID, defValue);	
	}
}
