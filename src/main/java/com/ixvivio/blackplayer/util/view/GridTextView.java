/*
 * Draws one string centred in the view with its own Paint, white at 13 sp by default. Text
 * narrower than the view goes on one line at the bottom padding line. Wider text is broken at the
 * last space whose first part fits, giving two centred rows; text with no usable space is drawn
 * left-aligned on one line. setText stores the string and invalidates, while the size and typeface
 * setters only change the Paint.
 */
package com.ixvivio.blackplayer.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixvivio.bpcommon.util.AppUtils;

/**
 * GridTextView draws its text with a manual {@link Paint} to avoid
 * the excessive measurement done by a TextView.
 * Long texts are split into two lines at a word boundary.
 */
public class GridTextView extends View {
	private final Paint paint = new Paint();
	private String text;

	public GridTextView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init();
	}

	public GridTextView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		init();
	}

	public GridTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
        setTextColor(Color.WHITE);
        
        if (this.isInEditMode()) {
        	text = "Dream Dance 62";
        } else {
            setTextSize(13);
        }
	}
	
	private void setTextColor(int color) {
		paint.setColor(color);
	}
	
	public void setTextSize(int sclaledSp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
        		sclaledSp, dm));
	}
	
	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (text != null && text.length() != 0) {
			final float width = paint.measureText(text);
			final int viewWidth = getWidth();
			
			try {
				
				// Single line - center
				if (width < viewWidth) {
					// viewWidth / 2 is integer division: for width 101 and text 40 wide, x is 50 -
					// 20 = 30.
					float x = viewWidth / 2 - width / 2;
					canvas.drawText(text, x, getHeight() - getPaddingBottom(), paint);
					
				} else {
					// Two Lines, center
					int index = text.length() - 1;
					int end;

					// Starting one character before the end, each pass finds the last space before
					// index and moves index there. This stops when the part before that space fits
					// or no space remains. For "Dream Dance 62" the first break tried is before
					// "62", then before "Dance" if "Dream Dance" is still too wide.
					do {
						String temp = text.substring(0, index);
						end = temp.lastIndexOf(' ');
						index = end;
					} while (end != -1 && paint.measureText(text, 0, end) > viewWidth && end != -1);
					
					// no space found, one line
					if (end == -1) {
						canvas.drawText(text, 0, getHeight() - getPaddingBottom(), paint);
					} else 
					{
						float firstSub = paint.measureText(text, 0, end);
						// first row
						float x = viewWidth / 2 - firstSub / 2;
						// Row baselines sit 1.8 and 0.5 bottom paddings above the bottom. For
						// height 60 and padding 10 they are 42 and 55, while a single line sits at
						// 50.
						int y = (int) (getHeight() - getPaddingBottom () * 1.8f);
						canvas.drawText(text.toCharArray(), 0, end, x, y, paint);
						
						//second row
						float secondSub = paint.measureText(text, end, text.length());
						if (secondSub < viewWidth) {
							x = viewWidth / 2 - secondSub / 2;
						} else {
							x = 0;
						}
						y = (int) (getHeight() - getPaddingBottom () * 0.5f);
						// The second row starts at the space itself, so its measured width and
						// centring include that leading space.
						canvas.drawText(text.toCharArray(), end, text.length() - end, x, y, paint);
					}
				}
			} catch (Throwable e) {
				new StringBuilder("STRING: ").append(text);
				AppUtils.logError();

				AppUtils.flushLog();
			}
		}
	}
}
