/*
 * Supplies one grid cell per album from a list, reusing cells through an AlbumHolder kept in each
 * view's tag. When a cell is bound to a different album, any art load still running for it is
 * cancelled and the title is set. The art then comes from the shared AlbumArt drawable cache, or
 * from an asynchronous ImageLoader request that starts on the default image; albums flagged in
 * AlbumArt.badAlbumIds simply keep the default. Rebinding a cell to the album it already shows
 * does nothing, because the holder remembers the last album id.
 */
package com.ixvivio.bpcommon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ImageLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AlbumGridAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;
	private boolean compactText = false;
	private BitmapWrapperDrawable defaultArt;
	private ImageLoader artLoader;
	private Typeface typeface;
	private Context context;
	private boolean showLabel;

	public AlbumGridAdapter(final Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public AlbumGridAdapter(Context context, List data) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);

		if (data == null) {
			// A null list becomes an immutable empty list, so getCount reports 0 instead of
			// failing.
			data = Collections.emptyList();
		}
		this.items = data;
		
		// One default image is shared by every cell and also serves as the loader's placeholder.
		defaultArt = DefaultImages.getGridAlbumImage(this.context);
		this.artLoader = new ImageLoader(this.context, defaultArt);
		typeface = TypefaceManager.getRegularTypeface(this.context);
		
		// Only extended builds honour the album_grid_label preference, and it is read once here;
		// other builds always show labels.
		if(AppUtils.isExtendedBuild)
			showLabel = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					"album_grid_label", true);
		else
			showLabel = true;
		
		this.compactText = false;
	}

	@Override
	public final int getCount() {
		return ((this.items != null) ? this.items.size() : 0);
	}

	@Override
	public final Object getItem(int position) {
		return getAlbum(position);
	}

	public final Album getAlbum(final int posn) {
		// Returns null for any position at or past the end of the list.
		return (this.items != null && posn < this.items.size() ? (Album) this.items
				.get(posn) : null);
	}

	@Override
	public final long getItemId(int position) {
		// Every cell reports id 0, so ids cannot tell albums apart.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		View retView = convertView;

		AlbumHolder holder;
		if (convertView == null) {
			retView = inflater.inflate(R.layout.listitem_grid_medium, null);
			holder = new AlbumHolder();
			holder.title = (GridTextView) retView.findViewById(R.id.tv_grid_title);
			holder.art = (CachedImageView) retView.findViewById(R.id.img_grid_art);
			
			holder.title.setTypeface(typeface);
			// With labels hidden, the title view only gets the selector background, and its text
			// is never set when binding.
			if(!showLabel) {
				holder.title.setBackgroundResource(R.drawable.selector_gridbutton);
			} else {
				if(this.compactText && !UiPreferences.isTablet(this.context)) {
					holder.title.setTextSize(12);
				}
			}

			retView.setTag(holder);
		} else {
			holder = (AlbumHolder) retView.getTag();
		}
		Album album = (Album) this.items.get(position);
		final int albumId = album.id;
		// artId starts at -1, so a new cell always binds; a recycled cell already showing this
		// album id skips title and art work entirely.
		if (albumId != holder.artId) {
			
			// Clean up any LOADING resources
			if (holder.artLoader != null) {
				// Flagging the old load as cancelled, along with its pending update and fade,
				// keeps an image for the previous album from landing in this cell; the fade
				// animator is only cancelled on API 14 and up.
				holder.artLoader.cancelled = true;
				if (holder.artLoader.pendingUpdate != null) {
					holder.artLoader.pendingUpdate.cancelled = true;
					if (holder.artLoader.pendingUpdate.fadeAnimator != null) {
						if (Build.VERSION.SDK_INT >= 14) {
							holder.artLoader.pendingUpdate.fadeAnimator.cancel();
						}
					}
				}
				holder.artLoader = null;
			}
			
			if(showLabel) {
				holder.title.setText(album.title);
			}
	
			if(!AlbumArt.badAlbumIds.get(albumId)) {
				if(AlbumArt.drawableCache != null) {
					Drawable d = (Drawable) AlbumArt.drawableCache.get(albumId);
					if(d != null) {
						holder.art.setImageDrawable(d);
						// Cached art is shown at full opacity straight away, and no load is
						// started.
						if (AppUtils.hasJellyBean) {
							holder.art.setAlpha(1.0f);
						}
					} else {
						// Load Asynchronous
						holder.art.setImageDrawable(defaultArt);
						// The holder keeps the load so that a later rebind to another album can
						// cancel it.
						holder.artLoader = artLoader.load(holder.art, album);
					}
				} else {
					// Load Asynchronous
					holder.art.setImageDrawable(defaultArt);
					holder.artLoader = artLoader.load(holder.art, album);
				}
				
			} else {
				if (AppUtils.hasJellyBean) {
					holder.art.setAlpha(1.0f);
				}
				holder.art.setImageDrawable(defaultArt);
			}			
			holder.artId = albumId;
		}
		
		return retView;
	}

	/**
	 * Sets the grid content.
	 * 
	 * @param data albums to show; null shows an empty grid
	 */
	public final void setItems(List data) {
		if (data == null) {
			data = new ArrayList(0);
		}

		this.items = data;
		notifyDataSetChanged();
	}
}
