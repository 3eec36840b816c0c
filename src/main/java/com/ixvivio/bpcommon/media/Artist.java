/*
 * Holds an artist media item whose id and name fill the inherited id and title fields, with album
 * and track counts supplied by the caller and never computed here.
 */
package com.ixvivio.bpcommon.media;

import com.music.app.free.player.R;

public final class Artist extends MediaItem
{
    public int albumCount;
    public int trackCount;

    public Artist() {
    }


	public Artist(int id, String name, int albums, int tracks) {
        this.id = id;
        this.title = name;
        this.albumCount = albums;
        this.trackCount = tracks;
	}

    @Override
    public final String getTypeName()
    {
        return "FMArtist";
    }

    @Override
    public final String getMimeType()
    {
        return "vnd.android.cursor.dir/artists";
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.Artist;
    }

    @Override
    public final int getMediaType()
    {
        return 2;
    }
}
