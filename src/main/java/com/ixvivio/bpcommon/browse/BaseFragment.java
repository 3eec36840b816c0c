package com.ixvivio.bpcommon.browse;

import android.support.v4.app.Fragment;

/**
 * Base for browse fragments a host can ask to reload; the default reload does nothing.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Reloads the data in this fragment.
	 */
	public void reload() {
		// overwrite to load data
	}
	
}
