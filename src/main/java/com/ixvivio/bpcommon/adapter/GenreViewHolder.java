/*
 * Holds a genre row's views and its last art task; it is stored as the row's tag.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.TextView;

import com.ixvivio.bpcommon.util.GenreLoadTask;
import com.ixvivio.bpcommon.view.GenreDrawableView;

final class GenreViewHolder {

	TextView title;
	GenreDrawableView art;
	GenreLoadTask artTask;
	
	public GenreViewHolder() {
		super();
	}

}
