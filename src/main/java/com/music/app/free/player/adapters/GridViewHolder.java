/*
 * Caches a grid cell's title and image views, its pending art request and its bound artist id,
 * which is -1 until the first bind.
 */
package com.music.app.free.player.adapters;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.util.ImageLoadTask;

final class GridViewHolder {
    GridTextView        title;
    CachedImageView     art;
    ImageLoadTask       artRequest;
    int boundId = -1;
}
