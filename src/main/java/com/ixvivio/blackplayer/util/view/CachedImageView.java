package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;

/**
 * CachedImageView pins a {@link RecyclableBitmapDrawable} while it is shown
 * and unpins it when it is replaced or the view is detached; it pins it again when the view is
 * reattached.
 */
public class CachedImageView extends ImageView {
	private boolean mUnpinnedOnDetach = false;
	
	public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CachedImageView(Context context) {
		super(context);
	}
	
	@Override
	public void requestLayout() {
		// forceLayout marks only this view and never asks the parent to lay out again, so a new
		// image is shown at the existing size.
		forceLayout();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mUnpinnedOnDetach && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable)getDrawable()).pin();
		}
		mUnpinnedOnDetach = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Unpinned on detach so a view that is no longer shown does not keep the drawable pinned.
		if(getDrawable() != null && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable)getDrawable()).unpin();
		}
		mUnpinnedOnDetach = true;
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// The old drawable is unpinned before the new one is pinned, unless onDetachedFromWindow
		// already unpinned it. Setting the same drawable again unpins it and then pins it back.
		if(!mUnpinnedOnDetach && getDrawable() != null && getDrawable() instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable)getDrawable()).unpin();
		}
		if(drawable != null && drawable instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable)drawable).pin();
		}
		mUnpinnedOnDetach = false;
		
		super.setImageDrawable(drawable);
	}
}
