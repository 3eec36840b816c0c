/*
 * Draws the page titles as a horizontal strip that slides with the pager, keeping the current
 * title centered and enlarged while the other titles are drawn dimmed. setPageList stores the
 * titles and measures each width with normalPaint. setHeaderOffset stores the position and
 * fractional offset and requests a redraw. onDraw lays out every title from those widths, the gap
 * and the offset. clearItems reapplies the typeface and remeasures, so textWidths and textHeight
 * stay in step with the paints. Touch handling starts once a header click listener is set; it
 * marks the current title as pressed and reports a click on release.
 */
package com.ixvivio.bpcommon.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.HeaderClickListener;
import com.ixvivio.bpcommon.view.ThemedView;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View showing the page titles as sliding text, the current one centered and scaled
 *
 */
public class CenterSlidingTextView extends com.ixvivio.bpcommon.view.SlidingTabView implements View.OnTouchListener {

	/**
	 * normalPaint and dimPaint are recolored on every frame to crossfade the titles;
	 * highlightPaint draws whichever title is pressed.
	 */
	private final Paint normalPaint = new Paint();
	private final Paint dimPaint = new Paint(), highlightPaint = new Paint();
	private float textSize;
	/**
	 * Horizontal space between titles. At runtime it is textSize / 1.2, for example 40 px for a 48
	 * px font; in edit mode it stays 0.
	 */
	private float gap = 0f;

	/** Height of text, measured from the letter A */
	private int textHeight;

	/**
	 * Must stay index-aligned with textWidths, because onDraw reads both arrays by page index.
	 */
	private List pages;
	/**
	 * Index of the page the pager is leaving; offset runs from 0 to 1 toward the page at position
	 * + 1.
	 */
	private int position;
	private float offset;
	private float[] textWidths;
	private HeaderClickListener headerClickListener;

	/**
	 * -1 means no title is pressed.
	 */
	private int pressedPosition = -1;

	public CenterSlidingTextView(Context context) {
		super(context);
		initView();
	}

	public CenterSlidingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CenterSlidingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	@Override
    public void setOnHeaderClickListener(HeaderClickListener listener) {
	    this.headerClickListener = listener;
	    // The view only registers itself as touch listener here, so touches are ignored until a
	    // listener exists.
	    setOnTouchListener(this);
	}
	
	@SuppressLint("ClickableViewAccessibility")
    private void initView() {
		// In the layout editor, fixed sizes and sample titles are used, and the method returns
		// before any resources or typefaces are loaded.
		if (isInEditMode()) {
			textSize = 42;
			normalPaint.setColor(0xffffffff);
			normalPaint.setAntiAlias(true);
			normalPaint.setStyle(Paint.Style.FILL);
			normalPaint.setTextSize(textSize);

			dimPaint.setColor(0xff666666);
			dimPaint.setAntiAlias(true);
			dimPaint.setStyle(Paint.Style.FILL);
			dimPaint.setTextSize(textSize);

			highlightPaint.setColor(0xff005378);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setStyle(Paint.Style.FILL);
			highlightPaint.setTextSize(textSize);

			pages = new ArrayList<String>();
			pages.add("TRACKS");
			pages.add("ARTISTS");
			pages.add("ALBUMS");
			measureWidths(pages);
			return;
		}

		// An empty list makes onDraw return early until setPageList supplies titles.
		pages = new ArrayList(0);

		Context context = getContext();
		if (context == null) {
			return;
		}
		textSize = getResources().getDimensionPixelSize(R.dimen.center_header_fontsize);
		gap = textSize / 1.2f;

		normalPaint.setColor(0xffffffff);
		normalPaint.setAntiAlias(true);
		normalPaint.setStyle(Paint.Style.FILL);
		normalPaint.setTextSize(textSize);
		normalPaint.setSubpixelText(true);

		dimPaint.setColor(0xff323232);
		dimPaint.setAntiAlias(true);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setTextSize(textSize);
		dimPaint.setSubpixelText(true);

		highlightPaint.setColor(0xff0099cc);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setTextSize(textSize);

		// This runs after textSize is applied, because the text bounds measured in clearItems
		// depend on the paint size.
		clearItems();
	}

	@Override
	public final void clearItems() {
		// The typeface is set before measuring, because both the widths and the letter height
		// depend on it.
		Typeface t = TypefaceManager.getPageHeaderTypeface(getContext());
		normalPaint.setTypeface(t);
		dimPaint.setTypeface(t);
		highlightPaint.setTypeface(t);

		if (pages != null && !pages.isEmpty()) {
			measureWidths(pages);
		}
		final Rect textRect = new Rect();
		normalPaint.getTextBounds("A", 0, 1, textRect);
		textHeight = textRect.height();
	}

	@Override
	public void onDraw(Canvas canvas) {
		final List pages = this.pages;			// Local ref
		if (pages == null || pages.isEmpty()) {
			return;
		}
		final int numPages = pages.size();
		String currentText = (String) pages.get(position);
		final float currentLength = textWidths[position];
		// As offset goes from 0 to 1, currentColor rises from 50 to 255 and otherColor falls from
		// 255 to 50; at 0.5 both are 152, a mid gray.
		int currentColor = (int) (205.0f * offset + 50.0f);
		int otherColor = (int) (255 - offset * 205.0f);

		// Places the baseline so that a capital letter's vertical midpoint sits at 55% of the view
		// height.
		float yPos = getHeight() * 0.55f + textHeight / 2.0f;
		final float base = 1.0f;
		// The next title grows from 1.0 to 1.15 as it arrives, while the current title shrinks
		// from 1.15 to 1.0.
		final float enlargeFactor = base - (-0.15f * offset);
		final float center = (getWidth() + getPaddingLeft()) / 2f;
		float xPos;
		// Left edge of the current title, chosen so that the current title is centered at offset 0
		// and the next one at offset 1. Example: center 200, widths 100 and 60, offset 0 gives
		// xPos 150; offset 1 gives 170, scroll −(100+g), and the next title drawn at 170–230.
		if (position < numPages - 1) {
			xPos = center -(base - offset) * (textWidths[position] / 2.0f) - (textWidths[position + 1] / 2.0f) * offset ;
		} else {
			xPos = center -(base - offset) * (textWidths[position] / 2.0f);
		}
		
		final float g = gap;
		float scroll = 0;
		// Shifts every title left by the current width plus the gap, scaled by offset.
		if (offset < 1) {
			scroll = -(currentLength + g) * offset;

		} else {
			if (position != 0) {
				scroll = -(textWidths[(position - 1)] + g) * offset;
			}
		}

		// Draw current text
		canvas.save();
		// In both branches the current title ends up in otherColor (fading) and the next in
		// currentColor (brightening); only which paint holds which tone swaps at 0.5.
		if (offset < 0.5f) {
			if (position == pressedPosition) {
				float scale = 1.15f - 0.15f * offset;
				// Scaling about the view center within save/restore keeps the zoom from affecting
				// the titles drawn later.
				canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
				dimPaint.setColor(Color.rgb(currentColor, currentColor, currentColor));
				normalPaint.setColor(Color.rgb(otherColor, otherColor, otherColor));
				canvas.drawText(currentText, xPos + scroll, yPos, highlightPaint);
			} else {
				float scale = 1.15f - 0.15f * offset;
				canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
				dimPaint.setColor(Color.rgb(currentColor, currentColor, currentColor));
				normalPaint.setColor(Color.rgb(otherColor, otherColor, otherColor));
				canvas.drawText(currentText, xPos + scroll, yPos, normalPaint);
			}
		} else {
		    normalPaint.setColor(Color.rgb(currentColor, currentColor, currentColor));
			dimPaint.setColor(Color.rgb(otherColor, otherColor, otherColor));
			if (position == pressedPosition) {
			    float scale = 1.15f - 0.15f * offset;
				canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
				canvas.drawText(currentText, xPos + scroll, yPos, highlightPaint);
				
			} else {
                float scale = 1.15f - 0.15f * offset;
                canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                canvas.drawText(currentText, xPos + scroll, yPos, dimPaint);
			}
		}
		canvas.restore();

		// Draw next text
		canvas.save();
		// The last page has no next title.
		if ((position + 1) < numPages) {
		    String nextText = (String) pages.get(position + 1);
			if (offset > 0.5f) {
				if ((position + 1) == pressedPosition) {
                    float scale = enlargeFactor;
                    canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                    canvas.drawText(nextText, xPos + currentLength + g + scroll, yPos, highlightPaint);
				    
				} else {
                    float scale = enlargeFactor;
                    canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                    canvas.drawText(nextText, xPos + currentLength + g + scroll, yPos, normalPaint);
				}
			} else {
				if ((position + 1) == pressedPosition) {
                	float scale = enlargeFactor;
                	canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                	canvas.drawText(nextText, xPos + currentLength + g + scroll, yPos, highlightPaint);
				} else {
                    float scale = enlargeFactor;
                	canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                	canvas.drawText(nextText, xPos + currentLength + g + scroll, yPos, dimPaint);
				}
			}
		}

		canvas.restore();


		// Draw other text in dimmed color
		dimPaint.setColor(0xff323232);

		// Draw text on left
		float posLeftText = xPos;
		// Left titles are drawn unscaled with dimPaint reset to its base gray, stepping left from
		// xPos by each width plus the gap.
		if (position != 0) {
			for (int i = position - 1; i >= 0; i--) {
				String dimText = (String) pages.get(i);
				if (i == pressedPosition) {
					canvas.drawText(dimText, posLeftText - textWidths[i] - g + scroll, yPos, highlightPaint);
				} else {
					canvas.drawText(dimText, posLeftText - textWidths[i] - g + scroll, yPos, dimPaint);
				}

				posLeftText -= textWidths[i] + g;
			}
		}
		// Draw text on right
		if (position + 2 <= numPages) {
			// Titles further right begin after the current and next titles and two gaps.
			float posRightText = (xPos + currentLength + textWidths[position + 1] + 2 * g) + scroll;
			for (int i = position + 2; i < numPages; i++) {
				if (i == pressedPosition) {
					canvas.drawText((String) pages.get(i), posRightText, yPos, highlightPaint);
					
				} else {
					canvas.drawText((String) pages.get(i), posRightText, yPos, dimPaint);
				}
				posRightText += textWidths[i] + g;
			}
		}
	}

	@Override
	public final void setHeaderOffset(int position, float positionOffset) {
		offset = positionOffset;
		this.position = position;
		invalidate();
	}

	@Override
	public void setPageList(List pages) {
		if (pages == null) {
			pages = new ArrayList<String>(0);
		}
		this.pages = pages;
		measureWidths(pages);
		// Reset because the old position may be past the end of the new list.
		this.position = 0;
		invalidate();
	}

	/**
	 * All three paints share textSize, so widths from normalPaint serve for every title.
	 */
	private void measureWidths(List pages) {
		if (pages == null) {
			return;
		}
		final float[] widths = new float[pages.size()];

		final Paint p = normalPaint;
		for (int i = 0; i < pages.size(); i++) {
			widths[i] = p.measureText((String) pages.get(i));
		}
		this.textWidths = widths;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed.
		if (headerClickListener == null || pages.isEmpty() || pages == null) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The pressed title is always the current one, whatever point was touched.
			pressedPosition = position;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
            // Always reports index 0, the current page.
            headerClickListener.onHeaderClick(this, 0);
            pressedPosition = -1;
            invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressedPosition = -1;
			invalidate();
		}
		// Consuming the down event is what lets the later up and cancel events arrive.
		return true;
	}
}
