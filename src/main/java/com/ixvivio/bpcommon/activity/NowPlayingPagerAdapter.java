/*
 * Pager adapter over a plain fragment list supplied by setFragments; an unset list gives zero
 * pages. When peeking is on, page 1 takes 77% of the pager width, so part of the neighbouring page
 * stays in view.
 */
package com.ixvivio.bpcommon.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class NowPlayingPagerAdapter extends FragmentStatePagerAdapter {
	public List fragments;
	public boolean peekEnabled;

	public NowPlayingPagerAdapter(FragmentManager fm, boolean peed) {
		super(fm);
		this.peekEnabled = peed;
	}

	@Override
	public final int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		// Callers must have set the fragment list first; getItem does not check it for null.
		return (Fragment) fragments.get(position);
	}

	@Override
	public final float getPageWidth(int position) {
		return (position == 1 && peekEnabled) ? .77f : 1f;
	}
	
	@Override
	public final int getItemPosition(Object object) {
		Fragment fragment = (Fragment) object;
		// Fragments no longer in the list report POSITION_NONE so the pager drops them; the others
		// report their current index.
		int index = fragments == null ? -1 : fragments.indexOf(fragment);
		if (index < 0)
			return POSITION_NONE;
		
		return index;
	}

	public final void setFragments(List fragments) {
		this.fragments = fragments;
		try {
			// An IllegalStateException from the refresh is ignored, and the new list stays
			// assigned.
			this.notifyDataSetChanged();
		} catch (IllegalStateException e) {}
	}

}
