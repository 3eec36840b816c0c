/*
 * Runs on the view's Handler after ImageLoadTask posts it, and sets the drawable if the view is
 * still reachable.
 */
package com.ixvivio.bpcommon.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageSetter implements Runnable{
    WeakReference viewRef;
    Drawable d;
    
    public ImageSetter(WeakReference viewRef, Drawable d) {
        this.viewRef = viewRef;
        this.d = d;
    }
    
    @Override
    public final void run() {
        if (viewRef != null) {
            ImageView v = (ImageView)viewRef.get();
            if (v != null) {
                try {
                    // Any exception is caught and ignored, which leaves the previous image in
                    // place.
                    v.setImageDrawable(d);
                } catch (Exception npe) {}
            }
        }
    }
}
