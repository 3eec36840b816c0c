/*
 * Holds a compact song or playlist row's two-line title, art view and pending art request.
 */
package com.music.app.free.player.adapters;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.view.ImageLoadTask;

final class SongViewHolder {
    ImageLoadTask artRequest;
    SongTextView  title;
    ImageView     art;
}
