package com.ixvivio.bpcommon.model;

import com.ixvivio.bpcommon.media.MediaItem;
import com.music.app.free.player.R;

/**
 * A generated playlist (favourites, recently added or played, most played) that has no
 * MediaStore playlist row behind it.
 */
public final class AutoPlaylist extends MediaItem
{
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
