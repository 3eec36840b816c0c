/*
 * Draws a title and a subtitle as two left-aligned lines with two Paints, placed around the
 * vertical centre without TextView layout. setTexts stores both strings and invalidates. The
 * colour, size and typeface setters only change the Paints, so their changes show at the next
 * redraw. The subtitle's offset comes from textHeight, which init and setTypefaces refresh but
 * setTextSizes alone does not.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Optimized for fast rendering 2 line, dual TextView. 
 *
 */
public class SongTextView extends View {
	private final Paint titlePaint = new Paint();
	private final Paint subtitlePaint = new Paint();
	private String title;
	private String subtitle;
	/**
	 * Pixel height of a capital A in the subtitle paint, used to drop the subtitle baseline below
	 * the centre.
	 */
	private int textHeight;

	public SongTextView(Context context) {
		super(context);
		init();
	}

	public SongTextView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init();
	}

	public SongTextView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		init();
	}
	
	private void init() {
		titlePaint.setAntiAlias(true);
		subtitlePaint.setAntiAlias(true);
		titlePaint.setColor(-2105377);
		subtitlePaint.setColor(-9408400);
        
        if (this.isInEditMode()) {
        	// In the layout editor the height is measured at the Paint's default size, since no
        	// sizes are set.
        	measureTextHeight();
        	title = "Dreem Dence 62";
        	subtitle = "42 tracks";
        } else {
            setTextSizes(15, 12);
            measureTextHeight();
        }
	}
	
	/**
	 * Set colors of <code>Title -- Subtitle</code>.
	 */
	public final void setColors(int textColor, int subtextcolor) {
		titlePaint.setColor(textColor);
		subtitlePaint.setColor(subtextcolor);
	}
	
	public int getTextColor() {
		return titlePaint.getColor();
	}
	
	/**
	 * @param textSize int
	 * @param subTextSize int
	 */
	public final void setTextSizes(int textSize, int subTextSize) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
        		textSize, dm));
        subtitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
        		subTextSize, dm));
	}
	
	public final void setTypefaces(Typeface titleFont, Typeface subtitleFont) {
		titlePaint.setTypeface(titleFont);
		subtitlePaint.setTypeface(subtitleFont);
        measureTextHeight();
	}
	
	
	/**
	 * Set texts of <code>Title -- Subtitle</code>.
	 */
	public final void setTexts(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		invalidate();
	}

	/*
	 * Measure height of one line of text.
	 */
	private void measureTextHeight() {
        Rect bounds = new Rect();
        subtitlePaint.getTextBounds("A",0,1,bounds);
        textHeight = bounds.height();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// For height 80, paddings of 4 and textHeight 9, the title baseline is 36 and the subtitle
		// baseline is 53, so the paddings space the lines apart around the centre.
		final int y = getHeight() / 2;
		
		if (title != null) {
			canvas.drawText(title, 0, y - getPaddingBottom(), titlePaint);
		}
		
		if (subtitle != null) {
			canvas.drawText(subtitle, 0, y + getPaddingTop() + textHeight, subtitlePaint);	
		}
	}
}
