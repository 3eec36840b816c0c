/*
 * Shows an array of artists as grid cells, each with the artist title and an image that
 * ImageLoader fetches by that title, with a shared placeholder drawable. getView inflates a cell
 * once and caches its views in a GridViewHolder stored as the view tag. It rebinds a recycled cell
 * only when the artist id differs from the one the cell last showed. getCount and getItemAt read
 * the public items array, which callers may replace directly.
 */
package com.music.app.free.player.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

public final class GridItemAdapter extends BaseAdapter {

	private RecyclableBitmapDrawable              placeholder;
	private ImageLoader     imageLoader;
	private LayoutInflater  inflater;
	private Typeface        typeface;
	
	private Context context;
	
    public Artist[] items;
    
    /**
     * A null entries array becomes an empty one, so getCount returns 0 instead of failing.
     */
    public GridItemAdapter(Context context, Artist[] entries) {
        this.context = context;
        
        inflater = LayoutInflater.from(this.context);
        
        if (entries == null)
        	items = new Artist[0];
        else
        	items = entries;
        
        placeholder = DefaultImages.getGridArtistImage(context);
        imageLoader = new ImageLoader(this.context, placeholder, false);
        typeface    = TypefaceManager.getRegularTypeface(context);
    }
	
	@Override
	public final int getCount() {
		return items != null ? items.length : 0;
	}

	/**
	 * Returns null for positions at or past the end, e.g. position 3 with three items.
	 */
	public final Artist getItemAt(int position) {
		return items != null && position < items.length ? items[position] : null;
	}
	
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
    	// Check if an existing view is being reused, otherwise inflate the view
    	if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_grid_small, null);
			holder      = new GridViewHolder();
			
			holder.title     = (GridTextView) convertView.findViewById(R.id.tv_grid_title);
			holder.art       = (CachedImageView) convertView.findViewById(R.id.img_grid_art);
			
			holder.title.setTypeface(typeface);
			
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
    	
		final Artist current = items[position];
		final int id = current.id;
		// Skipping the rebind when ids match avoids restarting an image load for a cell that
		// already shows this artist; on a change, the cell's pending request is cancelled before a
		// new one is started for the new title.
		if (id != holder.boundId) {
			if (holder.artRequest != null)
				holder.artRequest.cancel();
			
			holder.boundId = id;
			
			holder.title.setText(current.title);
			
			// Without a loader the cell shows the placeholder and keeps no request to cancel
			// later.
			if (imageLoader != null)
				holder.artRequest = imageLoader.load(current.title, holder.art, true);
			else {
				holder.artRequest = null;
				holder.art.setImageDrawable(placeholder);
			}
		}
    	return convertView;
	}
}
