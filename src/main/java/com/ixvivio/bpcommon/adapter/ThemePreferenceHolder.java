package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * A class holding references to views in a row.
 */
final class ThemePreferenceHolder {
	
	/** Text View showing the name of the item */
    TextView title;
	
	/** ImageView showing the icon/theme preview*/
	ImageView icon;

	/** RadioButton indicating if item is selected*/
	RadioButton radio;
}
