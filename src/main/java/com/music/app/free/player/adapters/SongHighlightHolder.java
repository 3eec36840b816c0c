/*
 * Caches a compact song row's two-line title, art view, shown album id, highlight state and
 * pending art request.
 */
package com.music.app.free.player.adapters;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

final class SongHighlightHolder {
    SongTextView title;
    ImageView    art;
    int artId;
    boolean highlighted;
    ImageLoadTask artRequest;
}
