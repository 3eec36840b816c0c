/*
 * Describes a playlist media item with an id, a name kept in title and a trackCount the
 * constructor leaves at 0 for callers to set; the overrides report type code 8 and the playlist
 * MIME type.
 */
package com.ixvivio.bpcommon.media;

import com.music.app.free.player.R;

public final class Playlist extends MediaItem
{
    public Playlist() {
    }

    public int trackCount;

	public Playlist(int id, String playlistName) {
        this.id = id;
        this.title = playlistName;
	}

    @Override
    public final int getMediaType()
    {
        return 8;
    }

    @Override
    public final String getTypeName()
    {
        return "Playlist";
    }

    @Override
    public final int getTitleResId()
    {
        return R.string.Playlist;
    }

    @Override
    public final String getMimeType()
    {
        return "vnd.android.cursor.dir/playlist";
    }
}
