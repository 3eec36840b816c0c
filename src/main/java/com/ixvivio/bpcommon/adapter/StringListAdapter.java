/*
 * Shows each entry of a list as one text row in the regular typeface, inflating a new row view on
 * every call instead of recycling convertView.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An Adapter showing simple Strings in a list.
 */
public class StringListAdapter extends BaseAdapter{
	public List items;
	public LayoutInflater inflater;
	
	private Typeface typeface;
	
	public StringListAdapter(Context c, List items) {
		inflater = LayoutInflater.from(c);
		typeface = TypefaceManager.getRegularTypeface(c);
		// A null list becomes an empty one so getCount never fails. A given list is kept by
		// reference, so later changes to it show up after the list is refreshed.
		if (items != null)
			this.items = items;
		else 
			this.items = new ArrayList(0);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.listitem_dialogrow, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_equalizer_freq1);
		// Entries are cast to CharSequence, so the list must hold Strings or other CharSequences.
		tv.setText((CharSequence)items.get(position));
		tv.setTypeface(typeface);
		
		return convertView;
	}

}
