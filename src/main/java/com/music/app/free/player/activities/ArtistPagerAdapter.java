/*
 * Pager adapter for ArtistDialog that serves fragments from a list it holds. Before returning a
 * fragment it attaches a new bundle carrying the dialog's artist.
 */
package com.music.app.free.player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class ArtistPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Must be assigned before the pager queries the adapter, because getCount dereferences it.
	 */
	List fragments;
	final ArtistDialog fragment;

	public ArtistPagerAdapter(ArtistDialog fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment fragment = (Fragment) fragments.get(position);
		Bundle bundle = new Bundle();
		// Each time a fragment is fetched it gets a fresh bundle holding the artist under the key
		// "Artist".
		bundle.putSerializable("Artist", this.fragment.artist);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final int getItemPosition(Object object) {
		Fragment fragment = (Fragment) object;
		int index = this.fragments.indexOf(fragment);
		// POSITION_NONE makes the pager drop fragments that are no longer in the list; fragments
		// still listed report their current index.
		if (index < 0)
			return POSITION_NONE;
		else
			return index;
	}
}
