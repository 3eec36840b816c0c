package com.ixvivio.bpcommon.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.music.app.free.player.R;

import java.io.File;
import java.util.Comparator;

/**
 * Class for storing information about a Track.
 */
public class Track extends MediaItem implements Identifiable, Cloneable {
	/**
	 * The path doubles as this track's name in getName and matches.
	 */
	public String path;

	public String album;
	public String artist;
	public int albumId;
	public int duration;

	/**
	 * The tag's track number, plus 1000 times the disc number. equals uses it together with id
	 * and albumId, and the album comparators order tracks within an album by it.
	 */
	public int trackNumber;

	public Track(){}

	/**
	 * Full Track constructor.
	 * @param id id
	 * @param trackPath path to the track file
	 * @param trackTitle title of the track
	 * @param artistName Name of the Artist
	 * @param duration length of the track in milliseconds
	 * @param albumName name of the album
	 * @param albumId id of the album
	 * @param trackNumber track number, plus 1000 times the disc number
	 */
	public Track(int id, String trackPath, String trackTitle, String artistName, int duration, String albumName, int albumId, int trackNumber) {
		this.id = id;
		this.path = trackPath;
        this.album = albumName;
		this.title = trackTitle;
        this.artist = artistName;
        this.albumId = albumId;
		this.duration = duration;
        this.trackNumber = trackNumber;
	}

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    public final String getTypeName() {
        return "Track";
    }

    @Override
	public final int compareByName(MediaItem o) {
		// Any two tracks compare as equal here, so use TITLE_ORDER to sort tracks by title.
		return (o instanceof Track) ? 0 : super.compareByName(o);
	}

    @Override
    public Object clone() {
        return new Track(id, path, title, artist, duration, album, albumId, trackNumber);
    }

    @Override
    public boolean equals(Object o) {
        // Tracks are equal when id, albumId and trackNumber all match. Title, path and artist are
        // ignored.
        if(!(o instanceof Track)) {
            return false;
        }
        Track other = (Track) o;
        if (this.id != other.id)
            return false;
        else if (this.albumId != other.albumId)
            return false;
        else if (this.trackNumber != other.trackNumber)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int r = prime + id;
        r = prime * r + albumId;
        r = prime * r + trackNumber;
        return r;
    }

	public static final Comparator TITLE_ORDER = new TitleAscComparator();

    /**
     * Sorts by title in descending order.
     */
    public static final Comparator ALBUM_ORDER = new TitleDescComparator();

	/**
	 * Sorts by album name, then by ascending track number.
	 */
	public static final Comparator ALBUM_ARTIST_ORDER = new AlbumComparator();

	/**
	 * Sorts by album name, then artist, then ascending track number.
	 */
	public static final Comparator ARTIST_ALBUM_ORDER = new AlbumArtistComparator();

    /**
     * Sorts by artist, then album name, then ascending track number.
     */
    public static final Comparator ARTIST_ALBUM_SORT = new ArtistAlbumComparator();

    /**
     * The playlist screen's "sort by artist": artist, then album name, then ascending track number.
     */
    public static final Comparator TRACK_ORDER = ARTIST_ALBUM_SORT;

    @Override
    public int compareTo(Object o1) {
        return compareByName((MediaItem) o1);
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    public final int getTitleResId() {
        return R.string.Track;
    }

    final public String getName() {
        return path;
    }

    @Nullable
    public final File getFile() {
        File result = null;
        try {
            if(this.path != null) {
                result = new File(path);
            }
        } catch(NullPointerException nullPointerException) {

        }
        return result;
    }

    final public int getId() {
        return id;
    }

    @Override
    final public boolean matches(Identifiable identifiable) {
        if(id != identifiable.getId()) {
            return false;
        }
        // Matches by id and path. The path must be non-null here.
        return path.equals(identifiable.getName());
    }

    // -- Statics

    public static final Track SHUFFLE_TRACK = new Track(-1, null, "Shuffle Play", "All Tracks", 0, null, -1, -1);

    /**
     * Replaces the shuffle entry's fixed English title and artist with localized strings. A null
     * context leaves them unchanged. The change is seen by every holder of SHUFFLE_TRACK.
     */
    public static final void localizeShuffle(Context context) {
        if(context != null) {
            SHUFFLE_TRACK.title  = context.getString(R.string.Shuffle_Track_Title);
            SHUFFLE_TRACK.artist = context.getString(R.string.Shuffle_Track_Subtitle);
        }
    }

    @NonNull
    final public String getExtension() {
        if(this.path == null) {
            return "";
        } else {
            // Only a dot after the first character counts. For example, ".mp3" gives an empty
            // extension and "a.b.mp3" gives "mp3".
            int hit = this.path.lastIndexOf('.');
            if(hit > 0) {
                return this.path.substring(hit+1);
            } else {
                return "";
            }
        }
    }

    /**
     * Returns the last path segment, or null when path is null.
     */
    @Nullable
    final public String getFileName() {
        File parti = getFile();
        return parti == null ? null : parti.getName();
    }
}
