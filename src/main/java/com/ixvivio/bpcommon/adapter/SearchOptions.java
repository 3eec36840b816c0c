package com.ixvivio.bpcommon.adapter;

/**
 * What a SearchAdapter searches and how its rows look. By default every kind is searched, with no
 * limit per kind and no section headers. A limited kind shows at most 8 results and a "more" row.
 */
public class SearchOptions {
	/** Kinds of media searched; searchGenres covers genres, the "other" kind. */
	public boolean searchTracks = true, searchAlbums = true, searchArtists = true,
			searchPlaylists = true, searchGenres = true;
	/** Kinds whose results stop at 8, followed by a "more" row that lifts the limit. */
	public boolean limitTracks, limitAlbums, limitArtists, limitPlaylists, limitGenres;
	/** Whether each kind's results start with a header row. */
	public boolean showHeaders;
	public boolean enabled;

	/** Row display flags set by the screens that own the adapter. */
	public boolean showDividers, showSubtitles, showCounts, showShuffle, showSectionArt;
	public boolean showArtist, showAlbum, showAlbumArt, showTrackNumber, showDuration, showOverflow;
}
