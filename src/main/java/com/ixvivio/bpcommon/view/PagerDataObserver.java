/*
 * Forwards adapter data-set notifications to FixedViewPager: both a change and an invalidation
 * call dataSetChanged, so both get the same handling.
 */
package com.ixvivio.bpcommon.view;

import android.database.DataSetObserver;

final class PagerDataObserver extends DataSetObserver {
	
	final FixedViewPager pager;
	
	private PagerDataObserver(FixedViewPager pager) {
		this.pager = pager;
	}
	
	PagerDataObserver(FixedViewPager pager, byte unused) {
		this(pager);
	}

	@Override
	public final void onChanged() {
		pager.dataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		pager.dataSetChanged();
	}


}
