/*
 * Plain data holder for one picker row: a display name, an index, optional icon and extra icon
 * values that default to -1, and an optional hint.
 */
package com.ixvivio.bpcommon.browse;

import android.support.annotation.Nullable;

/** Item to use for the ItemPickerDialog **/
public final class ListItem {
	public String name;
	public int index;
	public int icon = -1;
	public int extra = -1;
	public @Nullable String hint = null;
	
	public ListItem(String name, int resource, int id) {
		this.name = name;
		this.index = id;
		this.icon = resource;
	}
	
	public ListItem(String name, int resource, int id, int extraIcon) {
		this.name = name;
		this.icon = resource;
		this.extra = extraIcon;
		this.index = id;
	}

	public ListItem(String name, int id) {
		// Passes -1 as the icon, so the item keeps the no-icon default.
		this(name, -1, id);
	}

	@Override
	public final boolean equals(Object o) {
		// Equality uses only name, so two items named the same but with indexes 1 and 2 compare
		// equal.
		return o instanceof ListItem ? ((ListItem)o).name.equals(name) : false;
	}
}
