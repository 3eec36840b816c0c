/*
 * Map of downloaded drawables keyed by album.b + album.a, holding only the application context.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class ThumbnailCache {
    Map bitmaps = new HashMap();
    Context context;

    public ThumbnailCache(Context context) {
        this.context = context.getApplicationContext();
    }
}
