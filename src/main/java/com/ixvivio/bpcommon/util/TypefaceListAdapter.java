/*
 * Lists typeface names in the font picker dialog, each drawn in its own typeface, with a radio
 * button on the current choice.
 */
package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivio.bpcommon.adapter.StringListAdapter;
import com.music.app.free.player.R;

import java.util.List;

final class TypefaceListAdapter extends StringListAdapter {

	@SuppressLint("ViewHolder")
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// Inflates a new row on each call instead of reusing the given view.
		View vi = inflater.inflate(R.layout.listitem_dialogrow_radio, null);
		TextView textView = (TextView) vi.findViewById(R.id.tv_equalizer_freq1);
		textView.setText((CharSequence) items.get(position));
		// typefaces must line up with items by position, as showTypefaceDialog builds them.
		textView.setTypeface((Typeface) typefaces.get(position));
		// Uses endsWith, so a row is checked when its name ends with the stored name, not only
		// when the two are equal.
		if (((String) items.get(position)).endsWith(currentName)) {
			((RadioButton)vi.findViewById(R.id.radioButton_dialogrow)).setChecked(true);
		}
		return vi;
	}
	
	private List typefaces;
	private String currentName;
	public TypefaceListAdapter(Context _ctx, List strings, List _typefaces) {
		super(_ctx, strings);
		typefaces = _typefaces;
		// The current name is read once, when the adapter is built.
		currentName = TypefaceManager.getTypefaceName(_ctx);
	}
}
