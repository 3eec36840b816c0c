/*
 * Offers three background styles in an item picker, shows the one the saved preferences select,
 * and on a pick rewrites two UiPreferences flags before calling NavigationUtils.reloadOrSetResult.
 * The three list items are shared static instances, and the selection is matched against them by
 * reference.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;

import com.google.android.gms.R;
import com.ixvivio.bpcommon.browse.ItemPickerDialog;
import com.ixvivio.bpcommon.browse.ListItem;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.UiPreferences;

import java.util.ArrayList;
import java.util.List;

public final class BackgroundPreference extends ItemPickerDialog {

	public static final ListItem COLOR_UI = new ListItem("Color UI", R.id.none);
	public static final ListItem ADAPTIVE_UI = new ListItem("Adaptive UI", com.music.app.free.player.R.drawable.gradient_adaptive);
	public static final ListItem BLACK = new ListItem("Black",
			com.music.app.free.player.R.string.black, com.music.app.free.player.R.color.black,
			com.music.app.free.player.R.string.black_summary);
	static {
		// English fallbacks; getItems replaces the first two with localized strings on every call,
		// while BLACK keeps this text.
		COLOR_UI.hint = "Solid Vibrant color from Album";
		ADAPTIVE_UI.hint = "Blurred image of the Album cover";
		BLACK.hint = "Standard black background";
	}


	@SuppressWarnings("rawtypes")
	@Override
	public final List getItems(Context context) {
		COLOR_UI.hint = context.getString(com.music.app.free.player.R.string.color_ui_summary);
		ADAPTIVE_UI.hint = context.getString(com.music.app.free.player.R.string.adaptive_ui_summary);
		List<ListItem> items = new ArrayList<>(3);
		items.add(COLOR_UI);
		items.add(ADAPTIVE_UI);
		items.add(BLACK);
		return items;
	}

	@Override
	public final ListItem getDefaultItem(Context context) {
		// Adaptive wins when both flags are set; with neither set, black is the default.
		if (UiPreferences.isAdaptiveBackground(context))
			return ADAPTIVE_UI;
		else
			return UiPreferences.isColorUi(context) ? COLOR_UI : BLACK;
	}

	@Override
	public final void onItemSelected(Context context, ListItem result) {
		// Reference comparison: only the static instances map to the first two styles, and any
		// other item, even an equal copy, falls to the black branch, which clears both flags.
		if (result == COLOR_UI){
			UiPreferences.setColorUi(context, true);
			UiPreferences.setAdaptiveBackground(context, false);
		} else if (result == ADAPTIVE_UI){
			UiPreferences.setColorUi(context, false);
			UiPreferences.setAdaptiveBackground(context, true);
		} else {
			UiPreferences.setColorUi(context, false);
			UiPreferences.setAdaptiveBackground(context, false);
		}
		NavigationUtils.reloadOrSetResult(context);
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(com.music.app.free.player.R.string.background_select);
	}

	@Override
	protected final boolean isGrouped(){
		return true;
	}
}
