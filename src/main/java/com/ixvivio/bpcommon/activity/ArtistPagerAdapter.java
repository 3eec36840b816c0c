/*
 * Feeds a pager from a list of fragments that the caller fills in. When the pager asks for a page,
 * the fragment receives the owning activity's artist as its "Artist" argument. fragments must be
 * set before the pager asks for the count, and refreshPages reloads every fragment in place.
 */
package com.ixvivio.bpcommon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvivio.bpcommon.browse.BaseFragment;

import java.util.List;

public final class ArtistPagerAdapter extends FragmentStatePagerAdapter {
		
	public ArtistPagerAdapter(PagerActivity activity, FragmentManager fm) {
		super(fm);
		this.owner = activity;
	}

	final PagerActivity owner;
	
	public List <BaseFragment> fragments;

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = fragments.get(position);		
		Bundle args = new Bundle();
		args.putSerializable("Artist", owner.artist);
		frag.setArguments(args);
		return frag;
	}	
	
	public void refreshPages() {
		for (BaseFragment fragment : fragments) {
			fragment.reload();					
		}
	}

	@Override
	public int getItemPosition(Object object) {
		Fragment frag = (Fragment) object;
		int pos = fragments.indexOf(frag);		
		// A fragment that is no longer in the list reports POSITION_NONE, so the pager drops it
		// when notifyDataSetChanged is called.
		if (pos < 0) {
			return POSITION_NONE;
		} else {
			return pos;
		}		
	}
	
}
