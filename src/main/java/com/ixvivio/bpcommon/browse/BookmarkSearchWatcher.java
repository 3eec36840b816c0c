/*
 * Reruns the bookmark search on every text change, passing the whole current text to the
 * fragment's SearchAdapter.
 */
package com.ixvivio.bpcommon.browse;

import android.text.Editable;
import android.text.TextWatcher;

final class BookmarkSearchWatcher implements TextWatcher {
	final BookmarkFragment fragment;
	
	BookmarkSearchWatcher (final BookmarkFragment fragment ) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// searchAdapter exists only once search mode has been built.
		if (fragment.searchAdapter != null) {
			fragment.searchAdapter.search(s.toString());
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Ignore
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Ignore
	}
}
