/*
 * Backs a reorderable song list in which each row shows a thumbnail, title and artist in one
 * SongTextView, and a drag handle, all at a fixed height of 60 dp. songs is public and is edited
 * in place by moveSong and removeSong. moveSong notifies the list but removeSong does not, so a
 * caller must refresh after removing. The row at selectedPosition is drawn bold and white on a
 * faint background. Each recycled holder records its selected state and album id, so styling and
 * art loading are redone only when these change.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/** An Adapter to display draggable Song items */
public final class DragSongAdapter extends BaseAdapter {
	/**
	 * Raw list expected to hold Track objects; getView, getSong and moveSong all cast its entries.
	 */
	public List songs;
	
	/** The row currently highlighted as selected */
	public int selectedPosition = 0;
	
	private Context c;
	private LayoutInflater inflater;
	
	/**
	 * boldTypeface holds the regular face and selectedTypeface the bold one. typeface is the
	 * artist-line face, picked by screen density in the constructor.
	 */
	private Typeface boldTypeface, selectedTypeface, typeface, normalTypeface;
	
	private ThumbnailLoader artLoader;
	private BitmapWrapperDrawable artCache, dragIcon;
	
	public DragSongAdapter(Activity context) {
		inflater = LayoutInflater.from(context);		
		this.c = context;
		
		songs = new ArrayList(0);
		
		normalTypeface = TypefaceManager.getLightTypeface(c);
		selectedTypeface = TypefaceManager.getBoldTypeface(c);
		boldTypeface = TypefaceManager.getRegularTypeface(context);
		
		artCache = DefaultImages.getDefaultTrack(c);
		dragIcon = DefaultImages.getDragImage(c);
		
		artLoader = new ThumbnailLoader(c, artCache);
		// Converts 60 dp to pixels: densityDpi / 160 scales from the 160 dpi baseline, so 320 dpi
		// gives 60 * 2 = 120 px and 240 dpi gives 90 px. A null context gives 60 px unscaled.
		rowHeight = c == null ? 60 : (int) (60 * (((float) c.getResources().getDisplayMetrics().densityDpi) / 160));
		
		// Screens of 320 dpi and up get the light face for the artist line; lower densities get
		// the regular face.
		if (context.getResources().getDisplayMetrics().densityDpi >= 320)
			typeface = normalTypeface;
		else
			typeface = boldTypeface;
	}
	
	
	private int rowHeight;


	@Override
	public final int getCount() {
		return songs != null ? songs.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return getSong(position);
	}
	
	/**
	 * Returns null for positions past the end. Any exception from the get or the cast, such as one
	 * from a negative index, is swallowed and also yields null.
	 */
	public final Track getSong(int position) {
		Track song = null;
		try {
			if (songs != null && position < songs.size()) {
				song = (Track) songs.get(position);
			}
		} catch (Exception e) { }
		return song;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes by equals and does not notify the list. Returns true only when the track was
	 * present.
	 */
	public final boolean removeSong(final Track track) {
		try {
			if (track != null && songs != null) {
				return songs.remove(track);
			}
		} catch (Exception e) { }
		
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		DragSongHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_song_drag_right_butter, null);
			convertView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
			holder  = new DragSongHolder();
			
			holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			holder.title.setTypefaces(boldTypeface, typeface);
			holder.title.setColors(Color.WHITE, 0xFF707070);
			
			holder.art = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag);
			holder.dragHandle.setImageDrawable(dragIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (DragSongHolder) convertView.getTag();
		}
		
		if (songs != null && position < songs.size()) {
			if (position == -1)
				return convertView;
			Track track = (Track) songs.get(position);
			if (track != null) {
				// holder.selected tracks the style already on the view. A recycled row that
				// changes selection state is restyled in either direction, while an unchanged row
				// is left alone.
				if (position == selectedPosition && !holder.selected) {
					holder.title.setTypefaces(selectedTypeface, selectedTypeface);
					holder.title.setColors(Color.WHITE, Color.WHITE);
					// White at alpha 0x10, a faint overlay on the selected row.
					convertView.setBackgroundColor(0x10FFFFFF);
					holder.selected = true;
				} else if (position != selectedPosition && holder.selected) {
					holder.title.setTypefaces(boldTypeface, typeface);
					holder.title.setColors(Color.WHITE, 0xFF707070);
					convertView.setBackgroundDrawable(null);
					holder.selected = false;
				}
			
				holder.title.setTexts(track.title, track.artist);
					
				// Art is reloaded only when the row's album id changes. The older task is marked
				// cancelled before the new load starts.
				if (holder.artKey != track.albumId) {
					if (holder.artTask != null)
						holder.artTask.cancelled = true;
					holder.artTask = artLoader.load(holder.art, track.albumId);	
					holder.artKey = track.albumId;
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Removes the track at from and inserts it at to, where to indexes the list after removal:
	 * moving 0 to 2 in [A,B,C] gives [B,C,A]. Out-of-range indexes throw inside the try, are
	 * logged, and return false. A null entry is removed but not reinserted.
	 */
	public final boolean moveSong(int from, int to) {
		boolean success = false;
		try {
			if (songs != null) {
				Track track = (Track) songs.remove(from);
				if (track != null) {
					songs.add(to, track);
					this.notifyDataSetChanged();
					success = true;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}

		return success;
	}
}
