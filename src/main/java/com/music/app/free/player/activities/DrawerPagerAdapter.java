/*
 * Pager adapter for DrawerActivity whose pages come from a list given through setFragments. Its
 * position lookup lets the pager drop fragments that were removed from that list.
 */
package com.music.app.free.player.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class DrawerPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Null until setFragments is called; getCount and getItemPosition would fail before then.
	 */
	private List fragments;
	final DrawerActivity activity;
	
	public DrawerPagerAdapter(DrawerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		return (Fragment)this.fragments.get(position);
	}
	
	public final void setFragments(List fragments) {
		this.fragments  = fragments;
		// An IllegalStateException from notifying is ignored, and the new list stays assigned
		// anyway.
		try
		{
			notifyDataSetChanged();
		}
		catch (IllegalStateException e)
		{
		}
	}
	
	@Override
	public final int getItemPosition(Object object) {
		Fragment fragment = (Fragment) object;
		int index = this.fragments.indexOf(fragment);
		// A fragment missing from the current list returns POSITION_NONE so the pager removes its
		// page.
		if (index < 0)
			return POSITION_NONE;
		else
			return index;
	}
}
