package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the now-playing pages. The adapter and the selected page are kept in package fields
 * for the helpers of this package: PagerAccessibilityDelegate reads them, PagerDataObserver reports
 * adapter changes and AutoScrollTask brings the pages up to date afterwards.
 */
public class FixedViewPager extends ViewPager {

	/** Child layout attributes read by PagerLayoutParams: gravity only. */
	static final int[] layoutAttrs = new int[] { android.R.attr.layout_gravity };

	PagerAdapter adapter;
	/** The selected page, or 0 without an adapter. */
	int currentItem;

	private final PagerDataObserver dataObserver = new PagerDataObserver(this, (byte) 0);
	private final AutoScrollTask refreshTask = new AutoScrollTask(this);

	public FixedViewPager(Context context) {
		super(context);
		ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
	}

	@Override
	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(newAdapter);
		adapter = newAdapter;
		if (newAdapter != null) {
			newAdapter.registerDataSetObserver(dataObserver);
		}
		currentItem = getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
		currentItem = getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
		currentItem = getCurrentItem();
	}

	/** Slides to the given page. */
	public void selectPage(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * Uses the transformer with pages drawn in reverse order, as NavigationUtils.applyPagerTransformer
	 * does for the same pager.
	 */
	public void setPageTransformer(PageTransformer transformer) {
		setPageTransformer(true, transformer);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Swipes change the page without going through setCurrentItem.
		currentItem = getCurrentItem();
	}

	/**
	 * Called by PagerDataObserver after the adapter's data changed. The pager has already handled
	 * the change itself; the pages are refreshed once it has been laid out.
	 */
	void dataSetChanged() {
		removeCallbacks(refreshTask);
		post(refreshTask);
	}

	/** Takes the selected page from the pager again, which may have moved it after a change. */
	void resetScrollState() {
		currentItem = getCurrentItem();
	}

	/** Lays the pages out again, creating and dropping pages around the selected one. */
	void refreshPages() {
		requestLayout();
		invalidate();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.position = currentItem;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Without an adapter the pager keeps the page until one is set.
		currentItem = adapter != null ? getCurrentItem() : savedState.position;
	}

	/** The pager's own state plus the selected page. */
	public static class SavedState extends AbsSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR =
				ParcelableCompat.newCreator(new SavedStateCreator());

		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, ClassLoader loader) {
			super(in, loader != null ? loader : FixedViewPager.class.getClassLoader());
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}
	}
}
