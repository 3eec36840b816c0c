/*
 * Parcel callbacks that rebuild FixedViewPager.SavedState from a parcel with the supplied class
 * loader, and allocate SavedState arrays of a requested size.
 */
package com.ixvivio.bpcommon.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {


	@Override
	public final Object createFromParcel(Parcel in, ClassLoader loader) {
        return new FixedViewPager.SavedState(in, loader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FixedViewPager.SavedState[size];
    }
}
