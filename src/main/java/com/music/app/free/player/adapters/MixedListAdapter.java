/*
 * Builds every row of one mixed list from a raw List of MediaItem objects, choosing the row kind
 * by the item's media type code. Menu entries and track or playlist rows reuse a recycled view
 * only when its tag holds the matching holder class; otherwise they inflate a fresh layout.
 * Dividers and the logotype are inflated anew on each call with a null tag, so the other kinds
 * never adopt them. items starts null and must be assigned by the caller before rows appear, and
 * setTheme reloads typefaces and the accent color, then asks the list to rebind.
 */
package com.music.app.free.player.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.ControllerTheme;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;
import com.music.app.free.player.genre.MenuEntryItem;
import com.music.app.free.player.activities.ViewPagerActivity;

import java.util.List;

/** 
 * Displays menu entries, tracks, playlists, dividers and the logotype in one list.
 */
public final class MixedListAdapter extends BaseAdapter {
	private ThumbnailLoader thumbnailCache;
	private LayoutInflater  inflater;
	private Typeface        titleTypeface;
	private Typeface 		dividerTypeface;
	private ControllerTheme theme;
	private BitmapWrapperDrawable placeholder;
	/**
	 * Despite its name this is the small album drawable, handed to thumbnailCache as its default
	 * image.
	 */
	private BitmapWrapperDrawable imageLoader;
	/**
	 * When either flag is set, the row whose id equals ViewPagerActivity.currentPage is
	 * highlighted; with both cleared, the row at position 1 is highlighted instead.
	 */
	private boolean highlightSelected, alwaysHighlight;
	private int highlightColor;

    /**
     * Raw list; getItemAt casts each element to MediaItem, so it must hold only MediaItem objects.
     */
    public List items;
    
    private Context context;
    
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Out-of-range positions throw from List.get rather than returning null.
	 */
	public final MediaItem getItemAt(int position) {
		return  items == null ? null : (MediaItem) items.get(position); 
	}
	
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
    public MixedListAdapter(Context context, ControllerTheme theme, boolean highlightCurrentPage,
    								  boolean alwaysHighlightPage) {
    	this.imageLoader	= DefaultImages.getSmallAlbumImage(context);
        this.titleTypeface  = TypefaceManager.getRegularTypeface(context);
        this.dividerTypeface = TypefaceManager.getBoldTypeface(context);
        this.theme = theme;
        this.thumbnailCache = new ThumbnailLoader(context, imageLoader);
        this.items 			= null;
    	placeholder = DefaultImages.getPlaylistImage(context);
        this.context = context;
        highlightSelected = highlightCurrentPage;
        this.inflater = LayoutInflater.from(context);
        this.alwaysHighlight = alwaysHighlightPage;
        this.highlightColor = ColorTheme.getAccentColor(context);
    }
    
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
    	final MediaItem item = getItemAt(position);
    	if (item != null) {
			// 5: menu entry, 1: track, 8: playlist, 4: divider, 6: logotype
			if (item.getMediaType() == 5) {
				MenuViewHolder holder;
		    	// Check if an existing view is being reused, otherwise inflate the view
		    	if (convertView == null || convertView.getTag() == null ||
		    			!(convertView.getTag() instanceof MenuViewHolder)) {
		    		convertView = inflater.inflate(R.layout.listitem_slidingmenuitem, null);
		    		holder = new MenuViewHolder();
		    		holder.title = (TextView) convertView.findViewById(R.id.tv_slidingmenu_itemtext);
		    		holder.title.setTypeface(titleTypeface);
		    		
		    		holder.selected = (ImageView) convertView.findViewById(R.id.img_slidingmenu_selected);
		    		convertView.setTag(holder);
		    	} else {
		    		holder = (MenuViewHolder) convertView.getTag();
		    	}
		    	
		    	// Re-reads the item as a MenuEntryItem, which every type 5 entry must be.
		    	final MenuEntryItem current = (MenuEntryItem) getItemAt(position);
				if (current != null) {
					if (highlightSelected) {
						// Highlighting sets the marker's tint, white title text and the theme
						// accent as the row background; e.g. with currentPage 2, only the entry
						// with id 2 gets this.
						if (current.id == ViewPagerActivity.currentPage) {
							holder.selected.setBackgroundColor(theme.getTintColor(highlightColor));
							if (holder.selected.getVisibility() != View.VISIBLE)
								holder.selected.setVisibility(View.VISIBLE);
		
							holder.title.setTextColor(0xFFFFFFFF);
							convertView.setBackgroundColor(theme.getAccentColor());
						} else {
							// Rows that are not highlighted reset the marker visibility, the grey
							// text and the background, because a recycled view may still carry a
							// previous row's highlight.
							if (holder.selected.getVisibility() != View.INVISIBLE)
								holder.selected.setVisibility(View.INVISIBLE);
		
							holder.title.setTextColor(0xFF777777);
							convertView.setBackgroundDrawable(null);
						}
					} else if (alwaysHighlight) {
						if (current.id == ViewPagerActivity.currentPage) {
							holder.selected.setBackgroundColor(theme.getTintColor(highlightColor));
							if (holder.selected.getVisibility() != View.VISIBLE)
								holder.selected.setVisibility(View.VISIBLE);
		
							holder.title.setTextColor(0xFFFFFFFF);
							convertView.setBackgroundColor(theme.getAccentColor());
						} else {
							if (holder.selected.getVisibility() != View.INVISIBLE)
								holder.selected.setVisibility(View.INVISIBLE);
		
							holder.title.setTextColor(0xFF777777);
							convertView.setBackgroundDrawable(null);
						}
					} else if (position == 1) {
						holder.selected.setBackgroundColor(theme.getTintColor(highlightColor));
						if (holder.selected.getVisibility() != View.VISIBLE)
							holder.selected.setVisibility(View.VISIBLE);
	
						holder.title.setTextColor(0xFFFFFFFF);
						convertView.setBackgroundColor(theme.getAccentColor());
					} else {
						if (holder.selected.getVisibility() != View.INVISIBLE)
							holder.selected.setVisibility(View.INVISIBLE);
	
						holder.title.setTextColor(0xFF777777);
						convertView.setBackgroundDrawable(null);
					}
					holder.title.setText(current.title);
				}
	    	} else if (item.getMediaType() == 1 || item.getMediaType() == 8) {
				final MediaItem songItem = getItemAt(position);
				SongViewHolder holder;
		    	if (convertView == null || convertView.getTag() == null ||
		    			!(convertView.getTag() instanceof SongViewHolder)) {
		    		convertView = inflater.inflate(R.layout.listitem_song_small, null);
		    		holder = new SongViewHolder();
			        holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
			        holder.title.setTypefaces(titleTypeface, titleTypeface);
			        holder.title.setTextSizes(14, 12);
			        holder.art   = (ImageView) convertView.findViewById(R.id.img_songlist_art);
			        convertView.setTag(holder);
		    	} else {
		    		holder = (SongViewHolder) convertView.getTag();
		    	}

				if (songItem.getMediaType() == 1) {
					Track track =  (Track) getItemAt(position);
					holder.title.setTexts(track.title, track.artist);
					
					// Marks the previous request on this recycled row cancelled before starting a
					// thumbnail load for the track's album id.
					if (holder.artRequest != null)
						holder.artRequest.cancelled = true;
					holder.artRequest = thumbnailCache.load(holder.art, track.albumId);

				} else if (songItem.getMediaType() == 8) {
					final Playlist playlist =  (Playlist) songItem;
					// A playlist with no tracks shows only its title; otherwise the count becomes
					// the second line, e.g. 12 tracks show "12".
					if (playlist.trackCount == 0)
						holder.title.setTexts(playlist.title, null);
					else
						holder.title.setTexts(playlist.title, String.valueOf(playlist.trackCount));
					// Playlists always show the playlist placeholder, so any pending track art
					// request is flagged cancelled first.
					if (holder.artRequest != null)
						holder.artRequest.cancelled = true;
					holder.art.setImageDrawable(placeholder);
				}
	    	} else if (item.getMediaType() == 4) {
	    		// Inflate new views
				final int layoutId = R.layout.listitem_songdivider_small_dark;
	    		
	    		// Divider rows are inflated on each call, and their title is colored with the
	    		// accent color.
	    		convertView = inflater.inflate(layoutId, null);
	    		((TextView) convertView.findViewById(R.id.tv_singlesong_title)).setTextColor(highlightColor);
	    		// A null tag makes the menu and song branches reject this view and inflate their
	    		// own when it comes back recycled.
	    		convertView.setTag(null);
	    		
	    		final TextView title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
	    		title.setTypeface(dividerTypeface);
	    		title.setText(item.title);
	    	} else if (item.getMediaType() == 6) {
				// Inflate new views
	    		convertView = inflater.inflate(R.layout.listitem_logotype, null);
	    		convertView.setTag(null);
	    	}
    	}
        // An item that is null or of another type returns convertView untouched.
        return convertView;
	}
	
    /**
     * Recomputes the theme-dependent values and calls notifyDataSetChanged so visible rows are
     * bound again with them.
     */
    public final void setTheme(ControllerTheme theme) {
        this.theme = theme;
        this.titleTypeface = TypefaceManager.getRegularTypeface(context);
        this.dividerTypeface = TypefaceManager.getBoldTypeface(context);
        highlightColor = ColorTheme.getAccentColor(context);
        notifyDataSetChanged();
    }
}
