/*
 * Theme picker dialog that offers Material, Dark and Futuristic, in that order. The preselected
 * item follows the class of the saved theme, with Dark for any theme that is neither Futuristic
 * nor Material, and a selection saves the item's name as the theme name.
 */
package com.music.app.free.player.genre;

import android.content.Context;

import com.ixvivio.bpcommon.browse.ItemPickerDialog;
import com.ixvivio.bpcommon.browse.ListItem;
import com.ixvivio.bpcommon.theme.ControllerThemeBase;
import com.ixvivio.bpcommon.theme.FuturisticTheme;
import com.ixvivio.bpcommon.theme.MaterialTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

public final class ThemeSelector extends ItemPickerDialog {

	/**
	 * Static items, so getDefaultItem returns the same objects that getItems lists.
	 */
	private final static ListItem darkTheme = new ListItem("Dark", R.drawable.theme_dark);
	
	private final static ListItem futuristicTheme = new ListItem("Futuristic", R.drawable.theme_futuristic);
	
	private final static ListItem materialTheme = new ListItem("Material", R.drawable.theme_material);
	
	
	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.Select_theme);
	}

	@Override
	public final List<ListItem> getItems(Context context) {
		// A new list is built on each call.
		List<ListItem> items = new ArrayList<ListItem>();
		items.add(materialTheme);
		items.add(darkTheme);
		items.add(futuristicTheme);
		return items;
	}
	
	@Override
	public final ListItem getDefaultItem(Context context) {
		ControllerThemeBase theme = ThemePrefs.getTheme(context);
		
		// FuturisticTheme is tested first, then MaterialTheme; anything else maps to Dark.
		return theme instanceof FuturisticTheme ? futuristicTheme
				: theme instanceof MaterialTheme ? materialTheme
						: darkTheme;
	}
	
	@Override
	public final void onItemSelected(Context context, ListItem item) {
		// A null selection leaves the saved theme unchanged.
		if(item != null) {
			ThemePrefs.saveThemeName(context, item.name);
		}
	}
	
}
