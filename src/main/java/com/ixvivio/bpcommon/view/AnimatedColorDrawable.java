/*
 * Paints the whole canvas with one color that fades from the color on screen to a new target,
 * optionally scaled toward fallbackColor by a blend factor. setTargetColor takes the current mix
 * as the start, records the target and drives a float animator from 0 to 1 that invalidates the
 * drawable on every tick. draw then mixes start and target by the animated value through
 * computeColor. Before the animator exists, or when AppUtils.hasIceCreamSandwich is false,
 * computeColor returns fallbackColor.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.util.AppUtils;
import com.nineoldandroids.animation.ValueAnimator;

@TargetApi(11)
public final class AnimatedColorDrawable extends Drawable implements
		ValueAnimator.AnimatorUpdateListener {

	/**
	 * Fade length in milliseconds; it is applied only when the animator is first created.
	 */
	private int duration = 400;
	private ValueAnimator animator;
	
	private int targetColor = Color.BLACK;
	/**
	 * Start color of the current fade; computeColor weights it by one minus the animated value.
	 */
	private int currentColor = Color.BLACK;
	
	/**
	 * Scales the mixed color: 1 draws it unchanged, 0 draws fallbackColor, and values in between
	 * darken it and add the remaining share of a non-black fallbackColor.
	 */
	private float blendFactor = 1;

	public int fallbackColor = Color.BLACK;

	/**
	 * Transitions to given color.
	 * 
	 * @param newColor
	 *            - int color to transition to.
	 */
	@TargetApi(11)
	public void setTargetColor(int newColor) {
		if (!AppUtils.hasIceCreamSandwich)
			return;

		if (animator != null) {
			// Stops the animation if it is running or scheduled
			animator.cancel();
			// Must run before targetColor is replaced, so the snapshot mixes the old start and old
			// target and an interrupted fade resumes from the color actually on screen.
			currentColor = computeColor();
		} else
			currentColor = newColor;
		
		// The first call only creates and configures the animator without starting it; later calls
		// rewind it to zero and start it.
		if (animator == null) {
			animator = ValueAnimator.ofFloat(0f, 1f);
			animator.addUpdateListener(this);
			animator.setDuration(duration);
		} else {
			animator.setCurrentPlayTime(0L);
			animator.start();
		}

		targetColor = newColor;
	}

	@Override
	public void draw(Canvas canvas) {
		if (blendFactor == 0f) {
			canvas.drawColor(fallbackColor);
		} else {
			int drawColor = computeColor();
			canvas.drawColor(drawColor);
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@TargetApi(11)
	private int computeColor() {
		if (!AppUtils.hasIceCreamSandwich)
			return fallbackColor;

		if (animator == null)
			return fallbackColor;

		float factor = (Float) animator.getAnimatedValue();
		float invertFactor = 1f - factor;

		// Alpha is forced to 0xff, matching the OPAQUE value from getOpacity.
		int color = 0xff000000;
		// Calculate color
		float redTarget = factor * ((targetColor >> 16) & 0xff);
		float greenTarget = factor * ((targetColor >> 8) & 0xff);
		float blueTarget = factor * (targetColor & 0xff);
		float redCurrent = invertFactor * ((currentColor >> 16) & 0xff);
		float greenCurrent = invertFactor * ((currentColor >> 8) & 0xff);
		float blueCurrent = invertFactor * (currentColor & 0xff);
		// Example at factor 0.5 from black to 0xFF8000: red 0.5*255 = 127.5 truncates to 127,
		// green 0.5*128 = 64 and blue stays 0, giving 0xFF7F4000.
		if (blendFactor == 1f) {
			int red = (int) (redTarget + redCurrent);
			int green = (int) (greenTarget + greenCurrent);
			int blue = (int) (blueTarget + blueCurrent);

			red = 255 < red ? 255 : red;
			green = 255 < green ? 255 : green;
			blue = 255 < blue ? 255 : blue;

			color |= red << 16;
			color |= green << 8;
			color |= blue;
		} else if (blendFactor == 0f) {
			color = fallbackColor;
		} else {
			float factor2 = blendFactor;

			int red = (int) (factor2 * (redTarget + redCurrent));
			int green = (int) (factor2 * (greenTarget + greenCurrent));
			int blue = (int) (factor2 * (blueTarget + blueCurrent));

			// With blendFactor 0.5, a mixed red of 200 and a fallback red of 100 give 100 + 50 =
			// 150; a black fallback would add nothing, so the branch is skipped.
			if (fallbackColor != Color.BLACK) {
				// If we blend with fallback color
				// we calculate how much fallbackColor to add
				factor2 = 1f - factor2;

				// Add the part of the fallback color
				red += (int) (factor2 * Color.red(fallbackColor));
				green += (int) (factor2 * Color.green(fallbackColor));
				blue += (int) (factor2 * Color.blue(fallbackColor));
			}

			red = 255 < red ? 255 : red;
			green = 255 < green ? 255 : green;
			blue = 255 < blue ? 255 : blue;

			color |= red << 16;
			color |= green << 8;
			color |= blue;
		}

		return color;
	}

	public void setBlendFactor(float blend) {
		// Redraws only when the value actually changes.
		if (blendFactor != blend) {
			blendFactor = blend;
			invalidateSelf();
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidateSelf();
	}
}
