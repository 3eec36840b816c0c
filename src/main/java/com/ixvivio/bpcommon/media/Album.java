/*
 * Models an album media item with its own track count and artist name, plus an optional list of
 * other albums attached through addSubAlbum. getTrackCount and getChildCount combine the album's
 * own values with that list.
 */
package com.ixvivio.bpcommon.media;

import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Album extends MediaItem
{
    /**
     * Tracks in this album alone; getTrackCount adds the attached albums' counts on top of it.
     */
    public int trackCount;

    public String artistName;

    /** List of sub-albums merged into this one */
    public List<Album> tracks;

    public final int getMediaType()
    {
        return 3;
    }

    public Album() {
    }

    public Album(int id, String title, int tracks, String artistName)
    {
        this.id = id;
        this.title = title;
        this.trackCount = tracks;
        this.artistName = artistName;
    }

    public final int getTrackCount()
    {
        int count = 0;
        if (tracks != null) {
            Album subAlbum;
            // Adds each attached album's trackCount field rather than its getTrackCount, so albums
            // attached to an attached album are not counted; with 10 own tracks and attached
            // albums of 5 and 3, the result is 18.
            for (Iterator<Album> iterator = tracks.iterator(); iterator.hasNext(); count += subAlbum.trackCount) {
                subAlbum = iterator.next();
            }
        }

        count += trackCount;
        return count;
    }

    public final void addSubAlbum(Album subAlbum) {

        // An album with the same id as this one is ignored, so an album is never attached to
        // itself; any other album is appended again each time it is passed.
        if(this.id == subAlbum.id)
            return;

        if (tracks == null) {
            // Created on the first accepted album, so tracks stays null until then.
            tracks = new ArrayList();
        }
        tracks.add(subAlbum);
    }

	public final int getChildCount() {
        if (tracks != null) {
            // This album plus each attached one, e.g. 3 with two attached albums.
            return 1 + tracks.size();
        }
        return 1;
	}

    @Override
    public final String getTypeName()
    {
        return "FMAlbum";
    }

    @Override
    public final String getMimeType()
    {
        return "vnd.android.cursor.dir/albums";
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.Album;
    }
}
