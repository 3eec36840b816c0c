/*
 * Click listener that closes the dialog of the preference group it was built with and returns
 * true, so the click counts as handled. The group is cast to PreferenceScreen at click time, and a
 * failed cast or dismiss is logged instead of thrown.
 */
package com.ixvivio.bpcommon.activity;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.ixvivio.bpcommon.util.AppUtils;

final class PreferenceDismissListener implements
		Preference.OnPreferenceClickListener {
	final SettingsActivity2 activity;

	final PreferenceGroup groupF;

	PreferenceDismissListener(SettingsActivity2 activity,
			PreferenceGroup group) {
		super();
		this.activity = activity;
		this.groupF = group;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
			try {
				@SuppressWarnings("deprecation")
				final PreferenceScreen result = (PreferenceScreen) groupF;
				if(result.getDialog() != null) {
					result.getDialog().dismiss();
				}
			} catch (Throwable e) {
                AppUtils.logException(e);
			}
		return true;
	}
}
