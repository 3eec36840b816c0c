/*
 * Tests FixedViewPager's public adapter and currentItem fields, which are expected to follow
 * setAdapter, setCurrentItem, selectPage and adapter changes. It also checks that its SavedState
 * survives a round trip through a Parcel, and that PagerAccessibilityDelegate scrolls page by page
 * and reports the page reached. setUp gives the pager three pages inside an activity's window and
 * idles the looper.
 */
package com.ixvivio.bpcommon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The now-playing pager: the page and adapter its helpers see, saved state, accessibility paging. */
@RunWith(RobolectricTestRunner.class)
public class FixedViewPagerTest {

	private Context context;
	private FixedViewPager pager;
	private Pages pages;

	/** Plain views as pages, made again after every change. */
	static final class Pages extends PagerAdapter {
		/**
		 * The count is left mutable so that a test can shrink the adapter.
		 */
		int count;

		Pages(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and rebuild every page on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = new View(container.getContext());
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		pager = new FixedViewPager(context);
		pager.setId(View.generateViewId());
		pages = new Pages(3);
		pager.setAdapter(pages);
		// Pages are only made while the pager is in a window.
		Robolectric.setupActivity(Activity.class).setContentView(pager);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void helpersSeeTheAdapterAndTheSelectedPage() {
		assertSame(pages, pager.adapter);
		assertEquals(0, pager.currentItem);
		pager.setCurrentItem(2);
		assertEquals(2, pager.currentItem);
		pager.setCurrentItem(1, false);
		assertEquals(1, pager.currentItem);
		// Clearing the adapter must clear the adapter field as well.
		pager.setAdapter(null);
		assertNull(pager.adapter);
	}

	@Test
	public void selectPageMovesToThePage() {
		pager.setCurrentItem(2, false);
		pager.selectPage(0);
		// Idling lets any work posted by selectPage finish before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, pager.currentItem);
	}

	@Test
	public void adapterChangesReachThePager() {
		pager.setCurrentItem(2, false);
		// Shrinking from three pages to two while on page 2 leaves index 2 out of range.
		pages.count = 2;
		pages.notifyDataSetChanged();
		ShadowLooper.idleMainLooper();
		// The pager moved off the page that is gone; its helpers see where it went.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, pager.currentItem);
	}

	@Test
	public void accessibilityScrollsPageByPage() {
		PagerAccessibilityDelegate delegate = new PagerAccessibilityDelegate(pager);
		// Page 0 cannot scroll backward, and scrolling forward reports success and moves to page
		// 1.
		assertFalse(pager.canScrollHorizontally(-1));
		assertTrue(delegate.performAccessibilityAction(pager, AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD, null));
		assertEquals(1, pager.getCurrentItem());
		// Jumps without the slide, which only ends when the pager is drawn.
		pager.setCurrentItem(2, false);
		// The last page cannot scroll forward.
		assertFalse(pager.canScrollHorizontally(1));
		assertTrue(delegate.performAccessibilityAction(pager, AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD, null));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, pager.currentItem);

		// A scroll event tells the page it reached and the page count.
		AccessibilityEvent scrolled = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
		delegate.onInitializeAccessibilityEvent(pager, scrolled);
		assertTrue(scrolled.isScrollable());
		// The item count comes from the adapter (3), and both indexes are the current page, 1.
		assertEquals(3, scrolled.getItemCount());
		assertEquals(1, scrolled.getFromIndex());
		assertEquals(1, scrolled.getToIndex());
	}

	@Test
	public void savedStateKeepsTheSelectedPage() {
		pager.setCurrentItem(2, false);
		Parcelable state = pager.onSaveInstanceState();
		assertTrue(state instanceof FixedViewPager.SavedState);

		Parcel parcel = Parcel.obtain();
		// Writing and then reading with FixedViewPager's class loader checks that SavedState
		// survives parcelling and still carries position 2.
		parcel.writeParcelable(state, 0);
		parcel.setDataPosition(0);
		Parcelable restored = parcel.readParcelable(FixedViewPager.class.getClassLoader());
		parcel.recycle();
		assertEquals(2, ((FixedViewPager.SavedState) restored).position);

		FixedViewPager other = new FixedViewPager(context);
		// Restoring before any adapter is set already sets currentItem to 2. Attaching a
		// three-page adapter afterwards keeps the pager on page 2.
		other.onRestoreInstanceState(restored);
		assertEquals(2, other.currentItem);
		other.setAdapter(new Pages(3));
		assertEquals(2, other.getCurrentItem());
		assertEquals(2, other.currentItem);
	}
}
