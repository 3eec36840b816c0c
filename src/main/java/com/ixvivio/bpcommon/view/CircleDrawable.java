/*
 * Draws an anti-aliased filled circle, with an optional translucent shadow shifted 2dp down. The
 * circle either fills the canvas or uses 70% of the radius inside a 72dp intrinsic square.
 * createStateDrawable pairs a fully white circle and a semi-transparent white one into a state
 * list, one for the pressed or focused state and one for the normal state.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ixvivio.bpcommon.util.AppUtils;

public final class CircleDrawable extends Drawable {

	private Paint circlePaint = new Paint();
	private Paint shadowPaint = new Paint();

	private Context context;

	// Makes the drawable fill the canvas bounds
	boolean fillBounds = false;
	boolean drawShadow = true;
	private int baseAlpha;

	/**
	 * Creates a circle drawable.
	 * 
	 * @param color
	 *            - e.g Color.WHITE
	 * @param context
	 *            - For converting dp to pixels for calculating intrinsic size
	 */
	public CircleDrawable(int color, Context context) {
		this.context = context;
		circlePaint.setColor(color);
		circlePaint.setAntiAlias(true);
		// Kept so setAlpha scales the color's own alpha instead of replacing it.
		baseAlpha = Color.alpha(color);

		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(0x30000000);
	}

	/**
	 * Creates a StateListDrawable that shows a different circle based on the
	 * pressed state.
	 */
	@TargetApi(11)
	public static Drawable createStateDrawable(Context context) {
		if (context == null)
			return null;
		StateListDrawable drawable = new StateListDrawable();
		CircleDrawable drawPressed = new CircleDrawable(0xffffffff, context);
		drawPressed.fillBounds = true;
		drawPressed.drawShadow = false;
		
		CircleDrawable drawNormal = new CircleDrawable(0x9fffffff, context);
		drawNormal.fillBounds = true;
		drawNormal.drawShadow = false;
		
		// A state list uses the first matching entry, so the empty catch-all set must stay last.
		drawable.addState(new int[] { android.R.attr.state_pressed }, drawPressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, drawPressed);
		drawable.addState(new int[] {}, drawNormal);
		
		// Fades out the outgoing state's circle over 250 ms when the state changes.
		if (AppUtils.hasIceCreamSandwich)
			drawable.setExitFadeDuration(250);
		return drawable;
	}

	@Override
	public int getIntrinsicHeight() {
		return AppUtils.dpToPixels(72, context);
	}
	
	@Override
	public int getIntrinsicWidth() {
		return AppUtils.dpToPixels(72, context);
	}

	@Override
	public void draw(Canvas canvas) {
		// Size comes from the canvas when filling, otherwise from the intrinsic 72dp; the circle
		// is centred from the canvas origin, not from getBounds.
		int height = fillBounds ? canvas.getHeight() : getIntrinsicHeight();
		int width = fillBounds ? canvas.getWidth() : getIntrinsicWidth();

		float radius = Math.min(width, height) / 2f;
		// For a 144px square that is not filling, the radius is 72 * 0.7 = 50.4, cast to 50 when
		// drawn.
		radius *= (fillBounds ? 1f : 0.7f);

		int x = width / 2;
		int y = height / 2;

		if (drawShadow)
			canvas.drawCircle(x,
					y + AppUtils.dpToPixels(2, context),
					(int) radius, shadowPaint);

		canvas.drawCircle(x, y, (int) radius, circlePaint);
	}

	@Override
	public void setAlpha(int alpha) {
		float factor = alpha / 255f;
		// Example: base alpha 0x9f (159) with setAlpha(128) gives 128 / 255 * 159 ≈ 79.8,
		// truncated to 79.
		int calcAlpha = (int) (factor * baseAlpha);

		circlePaint.setAlpha(calcAlpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		// Translucent because everything outside the circle is left undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
