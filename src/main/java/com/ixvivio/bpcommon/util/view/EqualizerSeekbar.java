/*
 * Turns the seek bar vertical: the parent measures and sizes it with width and height swapped, the
 * canvas is rotated before the parent draws, and the touch Y coordinate maps to progress directly.
 * The listener is kept locally so touch handling can fire the start and stop tracking callbacks
 * itself.
 */
package com.ixvivio.bpcommon.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.ixvivio.bpcommon.view.AccentedSeekBar;

/**
 * <b>Vertically</b> Oriented Seekbar for use in <b>Equalizer</b><br /> 
 *
 */
public class EqualizerSeekbar extends AccentedSeekBar {

	private SeekBar.OnSeekBarChangeListener seekListener;

	public EqualizerSeekbar(Context context) {
		super(context);
	}

	public EqualizerSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EqualizerSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent receives swapped dimensions so its track runs along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// After measuring with swapped specs, the result is swapped back to the on-screen
		// orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating −90° and shifting by −height turns the horizontal track into one running bottom
		// to top.
		c.rotate(-90f);
		c.translate(-getHeight(), 0f);

		super.onDraw(c);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		seekListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The top maps to max and the bottom to 0; for example, max 100, height 200 and y
				// 50 give 100 − 25 = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				if (seekListener != null) {
					seekListener.onStartTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				if (seekListener != null) {
					seekListener.onStopTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (seekListener != null) {
					seekListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		// After each progress change, re-runs onSizeChanged, which again passes swapped dimensions
		// to the parent.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

}
