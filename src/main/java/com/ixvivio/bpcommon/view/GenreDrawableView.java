/*
 * Draws a row of cover bitmaps from RecyclableBitmapDrawable items, choosing the layout by their
 * count and the view's size. Each item is pinned while this view holds it and is attached, and
 * unpinned on detach or when setAlbums replaces the list; the pinned flag keeps pins and unpins
 * matched. A gradient strip shared by all instances shades the seams.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.List;

/** A view for simple and fast drawing of album covers in a horizontal row. */
public final class GenreDrawableView extends View {

	public GenreDrawableView(Context context) {
		super(context);
		initView();
	}

	public GenreDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GenreDrawableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Shadow width in pixels, 60 dp converted by densityDpi / 160; at 320 dpi the factor is 2,
	 * giving 120 px, and the strip is half that, 60 px.
	 */
	private int shadowWidth;

	private Paint paint = new Paint();
	private Rect bounds = new Rect();
	private List albums;
	/** Whether the drawables in albums currently hold the pins taken for this view. */
	private boolean pinned;
	
	/**
	 * Shared by all instances and clearable by the garbage collector, so initView and draw rebuild
	 * it when gone; draw also rebuilds it when recycled.
	 */
	private static SoftReference gradientCache;
	
	@Override
	protected final void onDetachedFromWindow() {
		if (albums != null && pinned) {
			int len = albums.size();
			for (int i = 0; i < len; i++) {
				RecyclableBitmapDrawable drawable = (RecyclableBitmapDrawable) albums.get(i);
				drawable.unpin();
			}
			// Cleared so onAttachedToWindow pins the same list again when the view returns.
			pinned = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Takes the pins again when the view returns after being detached.
		if (albums != null && !pinned) {
			for (int i = 0; i < albums.size(); i++) {
				RecyclableBitmapDrawable drawable = (RecyclableBitmapDrawable) albums.get(i);
				drawable.pin();
			}
			pinned = true;
		}
	}

	/**
	 * A one-pixel-tall strip from 0xA0000000 black at the left to transparent at the right;
	 * drawing stretches it to the target rectangle.
	 */
	private Bitmap createShadowBitmap() {
		final Shader shader = new LinearGradient(0, 0, shadowWidth / 2, 0,
				0xA0000000, 0x00000000, Shader.TileMode.CLAMP);
		final Paint paint = new Paint();
		paint.setDither(true);
		paint.setShader(shader);
		final Bitmap bitmap = Bitmap.createBitmap(shadowWidth / 2, 1,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0f, 0f, shadowWidth / 2, 1f, paint);
		return bitmap;
	}

	private void initView() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		float factor = densityDpi / 160f;
		shadowWidth = (int) (60f * factor);
		paint.setFilterBitmap(true);
		
		if (gradientCache == null || gradientCache.get() == null) {
			gradientCache = new SoftReference<Bitmap>(createShadowBitmap());
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);

		int paddingLeft = getPaddingLeft();

		if (albums == null || albums.isEmpty()) {
			// No albums
			return;
		}
		
		if (gradientCache == null || gradientCache.get() == null || ((Bitmap) gradientCache.get()).isRecycled()) {
			gradientCache = new SoftReference<Bitmap>(createShadowBitmap());
		}
		
		Bitmap gradientBitmap = (Bitmap) gradientCache.get();

		bounds.top = 0;
		bounds.bottom = getHeight();

		if (albums.size() == 1) {
			// Single cover, draw its full len.
			bounds.left = paddingLeft;
			bounds.right = getWidth();
			
			RecyclableBitmapDrawable bIcon = (RecyclableBitmapDrawable) albums.get(0);
			Bitmap icon = bIcon.bitmap;
			if (icon != null && !icon.isRecycled()) {
				// Fits the cover to the view width keeping its aspect and centers it vertically:
				// width 300, height 100 and a 100x150 bitmap give newH 450 and d 225, so bounds
				// run from -175 to 275.
				int newH = (int) ((float) getWidth() / icon.getWidth() * icon.getHeight());
				int d = (int) ((newH / 2f));
				bounds.top = (int) (-d + getHeight() * .5f);
				bounds.bottom = (int) (d + getHeight() - getHeight() * .5f);
				canvas.drawBitmap(icon, null, bounds, paint);
			}
		} else if (albums.size() == 2) {
			// Two covers, draw both half the full len, with a seam.
			bounds.left = paddingLeft;
			bounds.right = getWidth() / 2;
			RecyclableBitmapDrawable bIcon = (RecyclableBitmapDrawable) albums.get(0);
			Bitmap icon = bIcon.bitmap;
			// The half-height from the first cover is reused for the second so both halves match;
			// without a first cover it falls back to half the view height.
			int d = (int) (getHeight() / 2f);
			if (icon != null && !icon.isRecycled()) {
				int newH = (int) (getWidth() * .5f / icon.getWidth() * icon.getHeight());
				d = (int) (newH / 2f);
			}
			
			bounds.top = (int) (-d + getHeight() * .5f);
			bounds.bottom = (int) (d + getHeight() - getHeight() * .5f);
			if (icon != null && !icon.isRecycled()) {
				canvas.drawBitmap(icon, null, bounds, paint);
			}

			bounds.left = (int) (paddingLeft + getWidth() * .5f);
			bounds.right = getWidth();

			bIcon = (RecyclableBitmapDrawable) albums.get(1);
			icon = bIcon.bitmap;
			if (icon != null && !icon.isRecycled()) {
				bounds.top = (int) (-d + getHeight() * .5f);
				bounds.bottom = (int) (d + getHeight() - getHeight() * .5f);
				canvas.drawBitmap(icon, null, bounds, paint);
			}
			// The seam shadow starts at the second half's left edge and is drawn even when the
			// second cover is missing.
			bounds.right = bounds.left + shadowWidth / 2;
			canvas.drawBitmap(gradientBitmap, null, bounds, paint);
		} else if (albums.size() <= 3 && albums.size() * getHeight() <= getWidth() || albums.size() * getHeight() <= getWidth()) {
			// Enough room for all covers side by side, no overlapping needed, just draw them.
			for (int i = 0; i < albums.size(); i++) {
				RecyclableBitmapDrawable bIcon = (RecyclableBitmapDrawable) albums.get(i);
				Bitmap icon = bIcon.bitmap;
				if (icon != null && !icon.isRecycled()) {
					// Square slots of side getHeight(): with height 100 the covers start at 0,
					// 100, 200 plus left padding, and each after the first gets a shadow on its
					// left edge.
					bounds.left = getHeight() * i + paddingLeft;
					bounds.right = getHeight() * i + paddingLeft + getHeight();

					canvas.drawBitmap(icon, null, bounds, paint);
					if (i != 0) {
						bounds.right = bounds.left + shadowWidth / 2;
						canvas.drawBitmap(gradientBitmap, null, bounds, paint);
					}
				}
			}
		} else {
			// Overlapping covers, drawn from the last so the first ends up on top.
			int max = albums.size() > 8 ? 8 : albums.size() - 1;
			// max is at least 2 here because one and two covers are handled above, so this never
			// divides by zero; indices 0 to at most 8 are drawn. With 5 covers, width 400 and
			// height 100, b is 75 and covers start at 0, 75, 150, 225, 300.
			int b = (getWidth() - getHeight()) / max;
			for (int i = max; i >= 0; i--) {
				RecyclableBitmapDrawable bIcon = (RecyclableBitmapDrawable) albums.get(i);
				Bitmap icon = bIcon.bitmap;
				if (icon != null && !icon.isRecycled()) {
					bounds.left = i * b + paddingLeft;
					bounds.right = i * b + paddingLeft + getHeight();
					canvas.drawBitmap(icon, null, bounds, paint);

					bounds.left = bounds.right;
					// The shadow falls on the cover to the right, already drawn, and the next
					// lower-index cover ends before it.
					bounds.right = bounds.right + b / 2;
					canvas.drawBitmap(gradientBitmap, null, bounds, paint);

					bounds.left = i * b + paddingLeft;
					bounds.right = i * b + paddingLeft + getHeight();
				}
			}
		}
	}

	/**
	 * Sets the albums for this view and redraws it.
	 * */
	public final void setAlbums(@Nullable List albums) {
		// Old pins are released only while this view holds them, so a list already unpinned on
		// detach is not unpinned twice.
		if (this.albums != null && pinned)
			for (int i = 0; i < this.albums.size(); i++) {
				RecyclableBitmapDrawable bitmap = (RecyclableBitmapDrawable) this.albums.get(i);
				bitmap.unpin();
			}
		this.albums = albums;
		if (this.albums != null)
			for (int i = 0; i < this.albums.size(); i++) {
				// Every item must be a RecyclableBitmapDrawable, otherwise the cast throws.
				RecyclableBitmapDrawable bitmap = (RecyclableBitmapDrawable) this.albums.get(i);
				bitmap.pin();
			}
		pinned = true;
		invalidate();
	}

}
