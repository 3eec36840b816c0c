package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

/**
 * Simple class for drawing a circle with a color and a shadow behind.
 */
public class CircleView extends View {
	/**
	 * Translucent black shared by every instance.
	 */
	private static final Paint shadowPaint = new Paint();
	static {
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(0x30000000);
	}
	/**
	 * Until setColor is called this paint keeps Paint's default color.
	 */
	private Paint fillPaint = new Paint();
	private int color;

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleView(Context context) {
		super(context);
	}

	/** Sets the color and invalidate drawcache. */
	public void setColor(int color) {
		this.color = color;
		fillPaint.setColor(color);
		fillPaint.setAntiAlias(true);
		invalidate();
	}

	/** @return The color set for this view */
	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is 95% of half the smaller side. For 100x80 that is 38, leaving room for the
		// shadow.
		int radius = (int) (0.95f * Math.min(getHeight() / 2.0f, getWidth() / 2.0f));
		// Same-size shadow 2dp lower, drawn first so the fill covers all but its lower rim.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2 + AppUtils.dpToPixels(2, getContext()), radius, shadowPaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
	}
}
