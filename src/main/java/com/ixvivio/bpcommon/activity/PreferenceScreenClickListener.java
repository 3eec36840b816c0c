/*
 * When a nested preference screen is opened, asks the settings activity to reapply its list
 * background to that screen.
 */
package com.ixvivio.bpcommon.activity;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

final class PreferenceScreenClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity2 activity;
	final PreferenceGroup group;
	final boolean expanded;
	
	PreferenceScreenClickListener(SettingsActivity2 activity, PreferenceGroup preferenceCategory, boolean expanded) {
		this.activity = activity;
		this.group = preferenceCategory;
		this.expanded = expanded;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// The group is cast to PreferenceScreen, so the constructor must receive one; returning
		// false lets the default click handling go on and open the screen.
		activity.applyListBackground((PreferenceScreen) group, expanded);
		return false;
	}
}
