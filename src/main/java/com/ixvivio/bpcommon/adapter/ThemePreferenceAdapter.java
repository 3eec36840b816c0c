/*
 * Lists ListItem choices for a preference dialog in one of two forms fixed at construction. Radio
 * rows show two lines in a SongTextView; theme rows show a title, a preview image and a radio
 * button, reused through a ThemePreferenceHolder. The row whose item equals selectedItem is
 * checked, and in theme rows it is also painted with the accent color. getItem returns null past
 * the end, and getView skips binding for such rows.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.browse.ListItem;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

import java.util.List;

public final class ThemePreferenceAdapter extends BaseAdapter {
	
	private List items;
	private ListItem selectedItem;
	private int selectedColor;
	private Context context;
	private Typeface typeface;
	private LayoutInflater inflater;
	private final boolean showRadio;
	
	public ThemePreferenceAdapter(Context context, List l, ListItem selectedItem, boolean showRadioButton) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selectedItem = selectedItem;
		this.items = l;
		typeface = TypefaceManager.getRegularTypeface(this.context);
		this.showRadio = showRadioButton;
		
		// When ColorTheme reports the accent as white, gray is subtracted from it before it is
		// used as the selected-row background.
		selectedColor = ColorTheme.getAccentColor(this.context);
		if (ColorTheme.isWhite(selectedColor))
			selectedColor = ColorTheme.subtractColor(selectedColor, Color.GRAY);
	}
	
	@Override 
	public final  int getCount () {
		return items != null ? items.size() : 0;
	}

	@Override  
	public final Object getItem (int position) {
		if (items != null && position < items.size())
			return items.get(position);
		else
			return null;
	}

	@Override  
	public final long getItemId (int position) {
		return position;
	}

	@Override  
	public final View getView (int position, View convertView, ViewGroup parent) {
		if (showRadio) {
			// Radio rows are inflated fresh on each call and never reuse convertView, so no state
			// carries over from another row.
			convertView = inflater.inflate(R.layout.listitem_preference_radio, null);
			SongTextView tv = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			tv.setTextSizes(16, 13);
			ListItem listItem = (ListItem) getItem(position);
			if (listItem != null) {
				// When both icon and extra are set, they are read as string resource ids for the
				// two lines; otherwise the plain name and hint are shown.
				if (listItem.icon != -1 && listItem.extra != -1) {
					tv.setTexts(tv.getContext().getString(listItem.icon), tv.getContext().getString(listItem.extra));
				} else {
					tv.setTexts(listItem.name, listItem.hint);
				}
				RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton_dialogrow);
				if (listItem.equals(selectedItem)) {
					radioButton.setChecked(true);
				}
			}
		} else {
			ThemePreferenceHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_themepref, null);
				holder = new ThemePreferenceHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_pref_title);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_pref_art);
				holder.radio = (RadioButton) convertView.findViewById(R.id.rdBtn_pref);
				holder.title.setTypeface(typeface);
				convertView.setTag(holder);
			} else {
				holder = (ThemePreferenceHolder) convertView.getTag();
			}
			ListItem listItem = (ListItem) getItem(position);
			if (listItem != null) {
				// Theme rows are recycled, so both branches set the radio state and background
				// explicitly to clear whatever the view showed before.
				if (listItem.equals(selectedItem)) {
					convertView.setBackgroundColor(selectedColor);
					holder.radio.setChecked(true);
				} else {
					holder.radio.setChecked(false);
					convertView.setBackgroundDrawable(null);
				}
				
				// Here icon is a string resource id for the title; -1 means the plain name is
				// used.
				if (listItem.icon != -1) {
					holder.title.setText(listItem.icon);
				} else {
					holder.title.setText(listItem.name);
				}
	
				// index is used as a drawable resource id. Any failure, such as a missing
				// resource, clears the image and is logged instead of breaking the row.
				try {
					holder.icon.setImageResource(listItem.index);
				}catch (Throwable e) {
					holder.icon.setImageDrawable(null);
					AppUtils.logException(e);
				}
			}
		}
		
		return convertView;
	}
}
