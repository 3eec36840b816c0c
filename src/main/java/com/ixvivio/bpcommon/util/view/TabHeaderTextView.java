package com.ixvivio.bpcommon.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.HeaderClickListener;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawing a row of page titles with a highlight line under the current one.
 * <br/>
 * While scrolling between two pages, the text colors of the two titles are
 * interpolated and the highlight line moves along with the scroll.
 */
public class TabHeaderTextView extends View implements OnTouchListener {

	/**
	 * When null, the view is not registered as its own touch listener.
	 */
	private HeaderClickListener headerClickListener;

	private Paint selectedPaint = new Paint();
	private Paint normalPaint = new Paint();
	private Paint highlightPaint = new Paint();

	private Paint indicatorPaint = new Paint();
	/** Height of the indicator line below the title text */
	private int indicatorSize;

	/** List of page titles */
	private List pages;

	/** Currently selected position */
	private int selectedPosition;
	/**
	 * The progress between two positions. This is used to know where the text
	 * should be for its second text. Will be between 0.0f and 1.0f.
	 */
	private float scrollPosition;

	private float textSize;
	/** Array of widths of the text that will be used to center each text. */
	private float[] pageTextWidths;


	public TabHeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public TabHeaderTextView(Context context) {
		super(context);
		initPaints();
	}

	/** Sets an OnHeaderClickListener for this view. */
	@SuppressLint("ClickableViewAccessibility")
	public void setOnHeaderClickListener(HeaderClickListener listener) {
		if (listener == null) {
			setOnTouchListener(null);
		} else {
			setOnTouchListener(this);
		}
		headerClickListener = listener;
	}

	/**
	 * Edit mode gets fixed sizes, the default bold typeface and sample titles. Otherwise the size
	 * comes from resources, the typeface from TypefaceManager, and the page list starts empty.
	 */
	private void initPaints() {
		indicatorPaint.setColor(0xFFFFFFFF);
		indicatorPaint.setAntiAlias(false);

		if (isInEditMode()) {
			textSize = 32;

			selectedPaint.setColor(0xFFFFFFFF);
			selectedPaint.setAntiAlias(true);
			selectedPaint.setStyle(Style.FILL);
			selectedPaint.setTextSize(textSize);
			selectedPaint.setTypeface(Typeface.DEFAULT_BOLD);

			normalPaint.setColor(0xFF666666);
			normalPaint.setAntiAlias(true);
			normalPaint.setStyle(Style.FILL);
			normalPaint.setTextSize(textSize);
			normalPaint.setTypeface(Typeface.DEFAULT_BOLD);

			highlightPaint.setColor(0xFF005378);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setStyle(Style.FILL);
			highlightPaint.setTextSize(textSize);
			highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);

			List<String> pages = new ArrayList<String>();
			pages.add("ALBUMS");
			pages.add("BIO");
			pages.add("TRACKS");

			// setPageList measures titles with selectedPaint, so that paint's size and typeface
			// must be set before this call.
			setPageList(pages);
			indicatorSize = 4;
		} else if (getContext() != null && getResources() != null) {
			indicatorSize = AppUtils.dpToPixels(2, getContext());
			textSize = getResources().getDimensionPixelSize(R.dimen.header_fontsize_artist);
			// Empty list without widths; onDraw draws nothing while the list is empty, and widths
			// are only needed once setPageList fills it.
			pages = new ArrayList<String>(0);

			selectedPaint.setColor(0xFFFFFFFF);
			selectedPaint.setAntiAlias(true);
			selectedPaint.setStyle(Style.FILL);
			selectedPaint.setTextSize(textSize);

			Typeface tf = TypefaceManager.getPageHeaderTypeface(getContext());
			selectedPaint.setTypeface(tf);

			normalPaint.setColor(0xFF666666);
			normalPaint.setAntiAlias(true);
			normalPaint.setStyle(Style.FILL);
			normalPaint.setTextSize(textSize);
			normalPaint.setTypeface(tf);

			highlightPaint.setColor(0xFF005378);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setStyle(Style.FILL);
			highlightPaint.setTextSize(textSize);
			highlightPaint.setTypeface(tf);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!pages.isEmpty()) {
			// Grayscale of the next page's text, brightening as the scroll progresses.
			int selectedTextColor = (int) (102f + 153f * scrollPosition);

			// Grayscale of the current page's text, dimming as the scroll progresses.
			int unselectedTextColor = (int) (255f - 153f * scrollPosition);

			int height = getHeight();
			float baseline = height - getPaddingBottom();

			int width = getWidth();

			int selectedPage = 0;
			int numPages = pages.size();
			// Draw all text, in order.
			for (int j = 0; j < numPages; j++) {
				String pageTitle = (String) pages.get(j);

				// Integer division happens first: width 1000 with 3 pages gives 333-pixel slots
				// starting at 0, 333 and 666.
				float left = (width / numPages) * selectedPage;
				float right = (width / numPages) * (selectedPage + 1);

				float size = right - left;
				// Text needs to be centered
				float start = left + (size / 2) - (pageTextWidths[j] / 2);

				// Reset on every pass because pages other than the current and next one set
				// normalPaint to flat gray.
				normalPaint.setColor(Color.rgb(selectedTextColor,
						selectedTextColor, selectedTextColor));
				selectedPaint.setColor(Color.rgb(unselectedTextColor,
						unselectedTextColor, unselectedTextColor));

				if (selectedPosition == selectedPage) {
					canvas.drawText(pageTitle, start, baseline, selectedPaint);
				} else if (selectedPage == (selectedPosition + 1)) {
					canvas.drawText(pageTitle, start, baseline, normalPaint);
				} else {
					normalPaint.setColor(0xFF666666);
					canvas.drawText(pageTitle, start, baseline, normalPaint);
				}
				selectedPage++;
			}

			// Represents the start and end position of the text that the
			// highlight should scroll between.
			float fromStart = (width / numPages) * selectedPosition;
			float toStart = (width / numPages) * (selectedPosition + 1);

			// The highlight slides one slot right as progress goes 0 to 1. With 333-pixel slots,
			// position 1 and progress 0.5, it spans 499.5 to 832.5.
			float startX = fromStart - (scrollPosition * (fromStart - toStart));
			float stopX = toStart - (scrollPosition * (fromStart - toStart));

			canvas.drawRect(startX, height - indicatorSize, stopX, height,
					indicatorPaint);
		}
	}

	/**
	 * Sets the current scrolling position of the ViewPager, and an offset to
	 * the next page.
	 * 
	 * @param position
	 *           Integer
	 * @param progress
	 *           Between 0.0f and 1.0f
	 */
	public final void setScrollPosition(int position, float progress) {
		// Stored without range checks; progress should stay within 0 to 1 for the gray values
		// above.
		scrollPosition = progress;
		selectedPosition = position;
		invalidate();
	}

	/** @return Scrolling progress from last selected position to next page. */
	public float getPagePostion() {
		return scrollPosition;
	}

	/** Sets the current page title. If it is out of bounds, nothing happens. */
	@Deprecated
	public void setCurrentPosition(int position) {
		if (position >= 0 && position < pages.size()) {
			selectedPosition = position;
			invalidate();
		}
	}

	/** Returns the current page in the headerview */
	public int getCurrentPosition() {
		return selectedPosition;
	}

	/**
	 * Sets the page list, which will set the text of each page.
	 */
	public void setPageList(List newPages) {
		if (newPages == null) {
			newPages = new ArrayList(0);
		}
		// Null becomes an empty list. Titles must be Strings, measured once with selectedPaint.
		// The selection resets to the first page.
		pageTextWidths = new float[newPages.size()];
		int i = 0;
		while (i < newPages.size()) {
			String pageTitle = (String) newPages.get(i);
			pageTextWidths[i] = selectedPaint.measureText(pageTitle);
			i++;
		}
		pages = newPages;
		selectedPosition = 0;
		invalidate();
	}

	/** @return The current page list */
	public List getPageList() {
		return pages;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean clickRegistered = false;
		if (headerClickListener == null || pages == null || pages.isEmpty()) {
			return clickRegistered;
		}

		// Truncated to whole pixels, the same slot width onDraw uses.
		float pageWidth = (int) (getWidth() / pages.size());

		int i = 0;
		// Stops at the first slot whose right edge reaches x. With 333-pixel slots, x=500 gives 1.
		// x=999.5 runs past the last slot to 3, which the check below ignores.
		while (true) {
			if (((i + 1) * pageWidth) < event.getX() && i != pages.size()) {
				++i;
				continue;
			}
			break;
		}

		if (i < pages.size()) {
			clickRegistered = true;
			// Touches inside a slot are consumed so the gesture continues. The click is reported
			// only on ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				invalidate();
				headerClickListener.onHeaderClick(this, i);
			}
		}
		return clickRegistered;
	}
}
