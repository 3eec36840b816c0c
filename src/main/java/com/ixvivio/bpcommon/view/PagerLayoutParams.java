/*
 * Layout parameters for pager children. Gravity and the decor flag are public; position, child
 * index, width factor and the measure flag are package state that the pager fills in.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public final class PagerLayoutParams extends ViewGroup.LayoutParams {

	public int gravity; 
    public boolean isDecor;
    boolean needsMeasure;
    int position;
    int childIndex;
    float widthFactor = 0.f;

    public PagerLayoutParams() {
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public PagerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only index 0 of FixedViewPager.layoutAttrs is read, as gravity, defaulting to TOP when
        // absent.
        final TypedArray array = context.obtainStyledAttributes(attrs, FixedViewPager.layoutAttrs);
        gravity = array.getInteger(0, Gravity.TOP);
        array.recycle();
    }
}
