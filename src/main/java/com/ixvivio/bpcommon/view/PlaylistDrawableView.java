/*
 * Draws a List of album bitmaps inside the view's padding. A single cover is scaled to the full
 * width and centred vertically, while several covers become square tiles stepped across the width,
 * each followed by a dark-to-clear shadow strip. setAlbums swaps the list and invalidates, and
 * onDraw reads the list fresh on each pass. The gradient bitmap for the shadows is shared by all
 * instances through a static SoftReference; it is built on construction and rebuilt whenever it
 * has been cleared or recycled.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * View that draws a row of overlapping album bitmaps.
 */
public final class PlaylistDrawableView extends View {
	
	private Paint paint = new Paint();
	private List albums;
	
	private Rect rect = new Rect();
	
	private static SoftReference cachedBitmap;
	
	private Bitmap createGradientBitmap() {
		int width = 8;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		// The width is 8 dp turned into pixels: at densityDpi 320 the scale is 2, giving a 16 by 1
		// bitmap that drawBitmap later stretches over each shadow rect.
		float scale = densityDpi / 160f;
		width = (int) (width * scale);

		LinearGradient grad = new LinearGradient(0, 0,
				width, 0, 0xa0000000,
				0x00000000, Shader.TileMode.CLAMP);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setShader(grad);
		Bitmap forCanvas = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
		Canvas canv = new Canvas(forCanvas);
		canv.drawRect(0, 0, width, 1, p);
		
		return forCanvas;
	}

	private final void initBitmapCache(){
		paint.setFilterBitmap(true);
		if(cachedBitmap == null || cachedBitmap.get() == null || ((Bitmap)cachedBitmap.get()).isRecycled()){
			cachedBitmap = new SoftReference(createGradientBitmap());
		}
	}
	
	public PlaylistDrawableView(Context context) {
		super(context);
		initBitmapCache();
	}
	
	public PlaylistDrawableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
				initBitmapCache();
	}
	
	public PlaylistDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmapCache();
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		final List albums = this.albums;
		final Rect rect = this.rect;
		if (albums == null || albums.isEmpty()){
		    return;
		}
		
		final int offset = this.getPaddingLeft();

		// This is checked again because the garbage collector may clear the soft reference after
		// construction.
		if(cachedBitmap == null || cachedBitmap.get() == null || ((Bitmap)cachedBitmap.get()).isRecycled()){
			cachedBitmap = new SoftReference(createGradientBitmap());
		}
		
		final Bitmap gradientBitmap = (Bitmap) cachedBitmap.get();
		
		rect.top = this.getPaddingTop();
		int height =  this.getHeight();
		rect.bottom = height - this.getPaddingBottom();
		int fullW = this.getWidth();
		
		if (albums.size() == 1){
		    rect.left = offset;
		    rect.right = fullW - this.getPaddingRight();
		    final Bitmap bm = (Bitmap) albums.get(0);
		    if(bm != null && !bm.isRecycled()){
		    	
    		    // Adjust rect to fit the bitmap
    		    int bmHeight = (int) ((float)fullW / (float)bm.getWidth() * (float)bm.getHeight());
    		    // Example: fullW 300 and a 100x100 cover give 300, halved to 150; with height 200
    		    // the rect spans -50 to 250, so the cover extends past the top and bottom.
    		    bmHeight /= 2;
    		    
    		    
    		    // The single cover spans bmHeight above and below the vertical middle, measured
    		    // in the view's own coordinates.
    		    rect.top = (int) (-bmHeight + (float)height * .5f);
                rect.bottom = (int) (bmHeight + (float)height * .5f);
		    
                canvas.drawBitmap(bm, null, rect, paint);
		    }
		    return;
		}
		
		// Each tile is square, with sides equal to the view height, and the steps between tiles
		// share the width that remains after one tile.
		int itemsize = height;
		int bmmax = albums.size() - 1;
		
		int axis_len = fullW - itemsize;
		
		int itemoffsetFix = 8;
		try {
			// bmmax is at least 1 here, because the single-cover case has already returned.
			// Example: height 100, fullW 400 and four covers give a step of 300 / 3 = 100, with
			// tiles starting at 0, 100, 200 and 300 plus the left padding.
			itemoffsetFix = axis_len / bmmax;
		}catch(Exception e){}
		
		// Covers are drawn from last to first, so each earlier cover lands on top of the next one.
		// Its shadow strip, half a step wide past its right edge, darkens the cover beneath it.
		for(int i = bmmax; i >= 0; i--){
			final Bitmap bm = (Bitmap) albums.get(i);
			
			if(bm != null && !bm.isRecycled()){
    			rect.left = i * itemoffsetFix + offset;
    			rect.right = i * itemoffsetFix + offset + itemsize;
    			
    			canvas.drawBitmap(bm, null, rect, paint);
    			
    			rect.left = rect.right;
    			rect.right += itemoffsetFix / 2;
    			
    			canvas.drawBitmap(gradientBitmap, null, rect, paint);
    			
    			rect.left = i * itemoffsetFix + offset;
    			rect.right = i * itemoffsetFix + offset + itemsize;
			}
		}
	}
	public final void setAlbums(List albums){
		this.albums = albums;
		this.invalidate();
	}
	
}
