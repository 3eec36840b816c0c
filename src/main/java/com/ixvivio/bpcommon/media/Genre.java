/*
 * Describes a genre media item with only an id and a name kept in title, plus fixed type code 7
 * and its MIME type.
 */
package com.ixvivio.bpcommon.media;

import com.music.app.free.player.R;

public final class Genre extends MediaItem
{
    public Genre() {
    }

    public Genre(int id, String name) {
        this.title = name;
        this.id = id;
    }

    @Override
    public final int getMediaType()
    {
        return 7;
    }

    @Override
    public final String getTypeName()
    {
        return "Genre";
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.Genre;
    }

    @Override
    public final String getMimeType()
    {
        return "vnd.android.cursor.dir/genre";
    }
}
