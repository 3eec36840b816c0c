/*
 * Runs on the view's handler to put a finished bitmap list into a PlaylistDrawableView, fade the
 * view in from 0.2 alpha, and store the list in the loader's cache under the playlist id.
 */
package com.ixvivio.bpcommon.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import java.util.List;

public final class PlaylistImageUpdater implements Runnable {

    final PlaylistImageLoader loader;

    private final DecelerateInterpolator interpolator;
    private final List albums;
    private final PlaylistDrawableView view;
    private final int playlistId;
    public PlaylistImageUpdater(PlaylistImageLoader loader, List albums, PlaylistDrawableView view, int playlistId) {
        this.loader = loader;
        this.interpolator = new DecelerateInterpolator(1.3f);
        this.albums = albums;
        this.view = view;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        if (albums == null || view == null) return;
        // set playlist image
        view.setAlbums(albums);

        AlphaAnimation anim = new AlphaAnimation(0.2f, 1f);
        // The fade lasts 350 ms with hasKitKat and 200 ms otherwise.
        if (AppUtils.hasKitKat) {
            anim.setDuration(350);
        } else {
            anim.setDuration(200);
        }
        anim.setInterpolator(interpolator);
        view.startAnimation(anim);

        // The list is cached only after it is shown, so a run that returns early caches nothing.
        loader.cache.put(playlistId, albums);
    }
}
