/*
 * Lists the color theme choices, one row per ColorItem, each showing the color's name and a circle
 * filled with that color. The accent index is read once at construction and compared with each
 * item's color index, so the matching row gets a check mark. Items that need a purchase are dimmed
 * and show an extra view.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

final class ColorListAdapter extends BaseAdapter {
	private Typeface typeface;
	protected LayoutInflater inflater;
	protected ColorItem[] items;
	private int currentColor;
	private Context context;
	
	public ColorListAdapter(Context context, ColorItem[] items) {
		this.inflater = LayoutInflater.from(context);
		this.typeface = TypefaceManager.getRegularTypeface(context);
		this.items = items;
		// Captured once, so an accent change after construction shows only in a newly created
		// adapter.
		this.currentColor = ColorTheme.getAccentIndex(context);
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(int position) {
		return items[position];
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so alpha, visibility and the check icon never
		// carry over from a recycled view.
		View currentView = inflater.inflate(R.layout.listitem_color, null);
		TextView titleTextView = (TextView) currentView.findViewById(R.id.tv_singlesong_title);
		titleTextView.setTypeface(typeface);
		
		int colorIndex = items[position].colorIndex; 
		
		// Rows that need a purchase get the title at 30% opacity and the artist view made visible.
		if(items[position].needsPurchase) {
			ViewCompat.setAlpha(titleTextView, 0.3f);
			currentView.findViewById(R.id.tv_singlesong_artist).setVisibility(View.VISIBLE);	
		}

		
		titleTextView.setText(ColorTheme.getColorName(colorIndex, context), null);
		
		CircleView colorView = (CircleView) currentView.findViewById(R.id.img_songlist_art);
		colorView.setColor(ColorTheme.getColorForIndex(colorIndex, context));
		
		// Only the row whose color index equals the captured accent index gets the check icon.
		if(currentColor == colorIndex) {
			ImageView imgCheck = (ImageView) currentView.findViewById(R.id.img_songlist_overflow);
			imgCheck.setImageResource(R.drawable.ic_action_check);
			
		}
		
		
		return currentView;
	}

}
