/*
 * Caches a detailed song row's text and art views, the album id it shows, its highlight state and
 * its pending art request.
 */
package com.music.app.free.player.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.ImageLoadTask;

final class SongDetailHolder {
    TextView title;
    TextView artist;
    TextView duration;
    ImageView art;
    int artId;
    boolean highlighted;
    ImageLoadTask artRequest;
}
