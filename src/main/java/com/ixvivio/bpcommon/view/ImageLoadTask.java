/*
 * Pool-thread job that loads scaled artwork for a position through AlbumArt and posts an
 * ImageSetter to the view's Handler, with no fade.
 */
package com.ixvivio.bpcommon.view;

import android.os.Handler;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;

import java.lang.ref.WeakReference;

public final class ImageLoadTask implements Runnable {
    
    final ThumbnailLoader loader;
    
    WeakReference viewRef;
    int position;
    public volatile boolean cancelled;
    
    public ImageLoadTask(ThumbnailLoader loader, ImageView view, int position) {
        this.loader = loader;
        viewRef = new WeakReference(view);
        this.position = position;
    }
    
    @Override
    public final void run() {
        
        if (cancelled)
            return;
        
        BitmapWrapperDrawable d = AlbumArt.loadScaledArtwork(loader.context, position,
                loader.loader);
        // Getting back loader.loader itself counts as a miss. The position is recorded in
        // badAlbumIds, nothing is posted and the view keeps its current image.
        if (d == loader.loader) {
            AlbumArt.badAlbumIds.put(position, true);
        } else if (!cancelled) {
            if (viewRef != null) {
                ImageView v = (ImageView)viewRef.get();
                if (v != null) {
                    Handler h = v.getHandler(); 
                    if (h != null)
                        h.post(new ImageSetter(viewRef, d));
                }
            }
        }
        
    }
    
}
