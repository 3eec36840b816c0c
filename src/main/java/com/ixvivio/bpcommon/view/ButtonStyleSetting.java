/*
 * Picker dialog with two choices that stores the player's button style through DefaultImages,
 * where 2 means new and 1 means old. The default item mirrors the stored style. Selecting an item
 * writes the style, empties the image cache and calls NavigationUtils to reload.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;

import com.ixvivio.bpcommon.browse.ItemPickerDialog;
import com.ixvivio.bpcommon.browse.ListItem;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class adding a user setting which allows the user to toggle whether to use the
 * new style or old style buttons in the player.
 */
public final class ButtonStyleSetting extends ItemPickerDialog {

	/**
	 * Shared by all instances and returned unchanged from getItems. Its items are matched by
	 * reference in onItemSelected.
	 */
	private static final java.util.List options = new ArrayList(2);
	private static final ListItem newOption = new ListItem("New", R.string.pref_new, R.drawable.button_style_new);
	private static final ListItem oldOption = new ListItem("Old", R.string.pref_old, R.drawable.button_style_old);
	
	static {
		options.add(newOption);
		options.add(oldOption);
	}
	
	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.select_style);
	}

	@Override
	public final List getItems(Context context) {
		return options;
	}

	@Override
	public final ListItem getDefaultItem(Context context) {
		// Only a stored value of 2 shows the new option; any other value shows the old one.
		return DefaultImages.getShuffleStyle(context) == 2 ? newOption : oldOption;
	}

	@Override
	public final void onItemSelected(Context context, ListItem item) {
		// Reference comparison: any item other than the newOption instance writes style 1.
		if(item == newOption)
            DefaultImages.setShuffleStyle(2, context);
        else
            DefaultImages.setShuffleStyle(1, context);
        // The cached shuffle bitmap was decoded for the previous style, and clearing it makes the
        // next getter decode the new resource.
        DefaultImages.clearCache();
        NavigationUtils.reloadOrSetResult(context);
	}

}
