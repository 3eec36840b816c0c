package com.ixvivio.bpcommon.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public final class ColorTransitionDrawable extends TransitionDrawable {

    public ColorTransitionDrawable(Drawable[] layers) {
        super(layers);
    }
    
 
    /**
     * Fills the whole clip with yellow first, so transparent parts of the layers show yellow.
     */
    @Override
    public final void draw(Canvas canvas) {
      //at first draw the background.
      canvas.drawColor(Color.YELLOW);
      //now draw the layers on top.
      super.draw(canvas);
    }

}
