/*
 * Draws the page titles as a left-aligned strip that scrolls with the pager. The current title
 * starts at the left padding, the previous one sits to its left, and the following titles trail to
 * the right. setPageList and clearItems keep the per-title widths, measured with normalPaint, in
 * step with the titles and typeface; setHeaderOffset supplies the scroll state that onDraw lays
 * out. onTouchEvent hit-tests touches against those widths to mark a pressed title and reports a
 * click with the title's distance from the current page. The view also acts as its own Runnable,
 * so it can fire a long click after the long-press timeout.
 */
package com.ixvivio.bpcommon.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.HeaderClickListener;
import com.ixvivio.bpcommon.view.ThemedView;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom View showing the page titles as sliding text
 *
 */
public class SlidingTextView extends com.ixvivio.bpcommon.view.SlidingTabView implements Runnable {

	private final Paint normalPaint = new Paint();
	private final Paint dimPaint = new Paint(), highlightPaint = new Paint();
	private float textSize, gap = 0f;

	/** Height of text, measured from the letter A */
	private int textHeight;

	private List pages;
	private int position;
	private float offset;
	private float[] textWidths;
	private HeaderClickListener headerClickListener;

	private int pressedPosition = -1;

    private ViewConfiguration viewConfig;

    /**
     * False only between a down event and either the release or the long press firing; it decides
     * whether a release counts as a click.
     */
    private boolean longPressHandled = true;

	public SlidingTextView(Context context) {
		super(context);
		initView();
	}

	public SlidingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SlidingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	@Override
    public void setOnHeaderClickListener(@Nullable HeaderClickListener listener) {
	    // Touches are handled in onTouchEvent, which ignores them while this listener is null.
	    this.headerClickListener = listener;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    private void initView() {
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

		if (getContext() == null)
			return;
		viewConfig = ViewConfiguration.get(getContext());
		textSize = getResources().getDimensionPixelSize(R.dimen.header_fontsize);
		// Example: textSize 45 gives a gap of 10 px.
		gap = textSize / 4.5f;

		normalPaint.setColor(0xffffffff);
		normalPaint.setAntiAlias(true);
		normalPaint.setStyle(Paint.Style.FILL);
		normalPaint.setTextSize(textSize);

		dimPaint.setColor(0xff343434);
		dimPaint.setAntiAlias(true);
		dimPaint.setStyle(Paint.Style.FILL);
		dimPaint.setTextSize(textSize);

		highlightPaint.setColor(ColorTheme.getAccentColor(getContext()));
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setTextSize(textSize);

		clearItems();
	}

	@Override
	public final void clearItems() {
		Typeface t = TypefaceManager.getPageHeaderTypeface(getContext());
		normalPaint.setTypeface(t);
		dimPaint.setTypeface(t);
		highlightPaint.setTypeface(t);

		if (pages != null && !pages.isEmpty()) {
			measureWidths(pages);
		}
		// clearItems also reapplies the theme's window color, not only the typeface and metrics.
		setWindowColor(ViewThemeUtils.getMainWindowColor(getContext()));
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
	    final int pleft = getPaddingLeft();
	    final int numPages = pages.size();
	    String currentText = (String) pages.get(position);
	    final float currentLength = textWidths[position];
	    
	    // Places the baseline so that a capital letter's vertical midpoint sits at 60% of the view
	    // height.
	    float yPos = getHeight() * 0.6f + textHeight / 2.0f;
        final float g = gap;
        float scroll = 0;
        // Example: current width 100, gap 10 and offset 0.4 give scroll −44.
        if (offset < 1) {
            scroll = -(currentLength + g) * offset;

        } else {
        	if (position != 0) {
            	scroll = -(textWidths[(position - 1)] + g) * offset;
        	}
        }
        
        // Draw current text
	    if (offset < 0.5f) {
	    	// Both paints are retinted from offset, and their roles swap at 0.5: the current title
	    	// moves from normalPaint to dimPaint, and the next from dimPaint to normalPaint.
	    	if (position == pressedPosition) {
	    	    canvas.drawText(currentText, pleft + scroll, yPos, highlightPaint);
	    	
	    	} else {
                tint(dimPaint, offset, true);
                tint(normalPaint, offset, false);
    	    	canvas.drawText(currentText, pleft + scroll, yPos, normalPaint);
	    	}
	    	
	    } else {
    	    tint(normalPaint, offset, true);
    		tint(dimPaint, offset, false);
    		if (position == pressedPosition) {
	    	    canvas.drawText(currentText, pleft + scroll, yPos, highlightPaint); 
	    		
	    	} else {
    		    canvas.drawText(currentText, pleft + scroll, yPos, dimPaint);
	    	}
	    }
		
		// Draw next text
		if ((position + 1) < numPages) {
		    String nextText = (String) pages.get(position + 1);
			if (offset > 0.5f) {
				if ((position + 1) == pressedPosition) {
					canvas.drawText(nextText, pleft + currentLength + g + scroll, yPos, highlightPaint);
					
				} else {
					canvas.drawText(nextText, pleft + currentLength + g + scroll, yPos, normalPaint);
				}
				
			} else {
				if ((position + 1) == pressedPosition) {
					canvas.drawText(nextText, pleft + currentLength + g + scroll, yPos, highlightPaint);
					
				} else {
					canvas.drawText(nextText, pleft + currentLength + g + scroll, yPos, dimPaint);
				}
			}
		}
	
		// Retinting with offset 0 takes the remaining titles out of the crossfade.
		tint(dimPaint, 0.0f, true);
		
		// Draw text on left
		if (position != 0) {
		    // Only the one previous title is drawn on the left.
		    String leftText = (String) pages.get(position - 1);
			if ((position - 1) == pressedPosition) {
				canvas.drawText(leftText, pleft - textWidths[position - 1] - g + scroll, yPos, highlightPaint);
				
			} else {
				canvas.drawText(leftText, pleft - textWidths[position - 1] - g + scroll, yPos, dimPaint);
			}
		}
		// Draw text on right
		if ((position + 2) <= numPages) {
			// The remaining titles start after the current and next titles and two gaps, each
			// advancing by its width plus the gap.
			float posRightText = (pleft + currentLength + textWidths[position + 1] + 2 * g) + scroll;
			for (int i = position + 2; i < numPages; i++) {
				if (i == pressedPosition) {
					canvas.drawText((String) pages.get(i), posRightText, yPos, highlightPaint);
					
				} else {
					canvas.drawText((String) pages.get(i), posRightText, yPos, dimPaint);
				}
				posRightText = textWidths[i] + g + posRightText;
			}
		}
	}
	
	@Override
	public final void setHeaderOffset(int position, float positionOffset) {
        this.offset = positionOffset;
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
	
	/** Returns the list of pages currently shown in this header */
	public List getPageList() {
	    return pages;
	}
	
	public int getCurrentPosition() {
	    return position;
	}

    @Override
    public void run() {
        // Runs after the long-press timeout posted on ACTION_DOWN. If no release has arrived yet,
        // a long click fires, and setting the flag stops the later ACTION_UP from also clicking.
        if (!longPressHandled) {
            performLongClick();
            longPressHandled = true;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       if (headerClickListener == null || pages.isEmpty()) {
            return false;
        }
       // A cancel, an outside event or a touch below the bottom edge clears the press and any
       // pending long press.
       if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE
               || event.getY() > getHeight()) {
           pressedPosition = -1;
           invalidate();
           removeCallbacks(this);
           longPressHandled = true;
           return false;
       }
        int tPos = position;
        // Hit-test starting at the right edge of the current title; each step adds the next width
        // plus two gaps. Example: pleft 0, widths 100 and 80, gap 10, x 150 stops at endPos 200
        // with actionPos 1.
        float endPos = textWidths[tPos] + getPaddingLeft();
        int actionPos = 0;
        // Find the page whose title lies under the touch point
        while (event.getX() > endPos) {
            tPos++;
            actionPos++;
            
            // A touch past the last title clears any press and is not consumed.
            if (tPos == pages.size()) {
                if (pressedPosition != -1) {
                    pressedPosition = -1;
                    invalidate();
                }
                removeCallbacks(this);
                longPressHandled = true;
                return false;
            }
            endPos += textWidths[tPos] + gap * 2.0f;
        }
      
       if (event.getAction() == MotionEvent.ACTION_DOWN
               || event.getAction() == MotionEvent.ACTION_MOVE) {
           pressedPosition = tPos;
           if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // Arms the long-press check, which only ACTION_DOWN does; ACTION_MOVE just updates
               // the pressed title.
               postDelayed(this, ViewConfiguration.getLongPressTimeout());
               longPressHandled = false;
           }
           invalidate();
       }
       if (event.getAction() == MotionEvent.ACTION_UP) {
           pressedPosition = -1;
           invalidate();
           removeCallbacks(this);
           // Clicks only if no long press fired; actionPos is relative to the current page, with 0
           // meaning the current title.
           if (!longPressHandled) {
               headerClickListener.onHeaderClick(this, actionPos);
               playSoundEffect(SoundEffectConstants.CLICK);
               sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
               longPressHandled = true;
           }
       }
       return true;
   }

}
