/*
 * Holds one cover slot of CoverFlipView: its track, decoded bitmap and pending loader, plus crop
 * rectangles that updateBounds derives from the bitmap and view size and that draw uses to paint
 * into the owner's shared displayRect. Nothing is drawn until both song and bitmap are set.
 */
package com.ixvivio.bpcommon.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView.ScaleType;

import com.ixvivio.bpcommon.media.Track;

final class CoverPage implements AnimatorUpdateListener {
	/**
	 * Extra alpha multiplier, 1 by default, animated by onAnimationUpdate and multiplied by the
	 * caller's alpha in draw.
	 */
	public float alpha;

	final CoverFlipView owner;
	Bitmap bitmap;
	public final RectF sourceRect;
	public final Rect cropRect;
	private int lastAlpha;
	public Track song;

	private ValueAnimator alphaAnimator;
	@NonNull
	private final Paint paint;
	BitmapLoader loader = null;

	public CoverPage(CoverFlipView parent) {
		owner = parent;
		sourceRect = new RectF();
		cropRect = new Rect();
		alpha = 1;
		alphaAnimator = null;
		paint = new Paint();
		lastAlpha = 0xFF;
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	public final void cancelLoad(){
		if (loader != null) 
			loader.cancel();
	}

	@Override
	public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
		alpha = (Float) animation.getAnimatedValue();
		owner.invalidate();
	}

	public final void draw(@NonNull Canvas canvas, final float initialAlpha){
		if (song != null && bitmap != null){
			if (owner.scaleType == ScaleType.CENTER_CROP || owner.scaleType == ScaleType.FIT_XY){
				final int alpha = (int) (0xFF * initialAlpha * this.alpha);
				// The paint alpha is only reset when it changes; initialAlpha 0.85 with alpha 1
				// gives 216.
				if (this.lastAlpha != alpha) {
					paint.setAlpha(alpha);
					this.lastAlpha =alpha;
				}

				canvas.drawBitmap(bitmap, cropRect, owner.displayRect, paint);

			} else {
				// Other scale types map the whole bitmap into displayRect, centered with aspect
				// kept, through a matrix built on each draw.
				final Matrix shaderMatrix = new Matrix();
				shaderMatrix.setRectToRect(sourceRect, owner.displayRect, Matrix.ScaleToFit.CENTER);
				paint.setAlpha((int)(initialAlpha * 0xFF * alpha));
				lastAlpha = paint.getAlpha();
				canvas.drawBitmap(bitmap, shaderMatrix, paint);
			}	
		}
	}

	public final void updateBounds(@NonNull ScaleType scaleType, int viewWidth, int viewHeight){
		if (bitmap != null){
			final int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();

			if (scaleType == ScaleType.CENTER_CROP){
				final float bitmapAR = bitmapWidth / (float)bitmapHeight;
				final float surfaceAR = viewWidth / (float)viewHeight;

				// Bitmap relatively taller than the view: equal bands are cut top and bottom;
				// 500x500 in a 1000x800 view gives (500 - 0.5 * 800) / 2 = 50, keeping rows 50 to
				// 450.
				if (bitmapAR <= surfaceAR) {
					final int resizedHeight = (int) ((bitmapHeight - bitmapWidth / (float)viewWidth  * viewHeight) / 2);

					cropRect.left = 0;
					cropRect.right = bitmapWidth;
					cropRect.top = resizedHeight;
					cropRect.bottom = bitmapHeight - resizedHeight;


				} else {
					// Relatively wider: bands are cut left and right. With a zero-size view the
					// ratios become NaN, the cast yields 0, and the crop is the whole bitmap.
					final int resizedWidth = (int)((bitmapWidth - bitmapHeight / (float)viewHeight * viewWidth) / 2);

					cropRect.left = resizedWidth;
					cropRect.right = bitmapWidth - resizedWidth;
					cropRect.top = 0;
					cropRect.bottom = bitmapHeight;
				}
			} else if (scaleType == ScaleType.FIT_XY) {
				cropRect.left = 0;
				cropRect.top = 0;
				cropRect.right = bitmapWidth;
				cropRect.bottom = bitmapHeight;
			} else if (scaleType == ScaleType.FIT_CENTER){

				sourceRect.left = 0;
				sourceRect.top = 0;
				sourceRect.right = bitmapWidth;
				sourceRect.bottom = bitmapHeight;
			}
		}		
	}	
}
