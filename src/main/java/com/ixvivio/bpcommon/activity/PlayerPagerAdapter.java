/*
 * Pages over a replaceable list of fragments. getItemPosition returns a fragment's index in the
 * current list, or POSITION_NONE once it is gone, so notifyDataSetChanged after setFragments drops
 * removed pages. An IllegalStateException from that notification is ignored, and getCount needs
 * setFragments to have been called first.
 */
package com.ixvivio.bpcommon.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class PlayerPagerAdapter extends FragmentStatePagerAdapter {
    private List fragments;

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    public final void setFragments(List fragments) {
        this.fragments = fragments;
        try {
            this.notifyDataSetChanged();
        } catch (IllegalStateException e) {}
    }

    @Override
    public final int getItemPosition(Object object) {
        Fragment fragment = (Fragment) object;
        int index = this.fragments.indexOf(fragment);

        if (index < 0) {
            return POSITION_NONE;
        }
        return index;
    }
}
