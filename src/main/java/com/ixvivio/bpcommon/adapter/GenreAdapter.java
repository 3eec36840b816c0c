/*
 * Supplies Genre rows to a list in one of three layouts. Type 1 is a plain title row with a fixed
 * playlist image, while types 2 and 3 add a GenreDrawableView whose art is filled off the UI
 * thread by a GenreLoadTask run on AppUtils.threadPool. Each recycled row's holder remembers the
 * last task started for it, so a new bind can flag that task as cancelled. setGenres replaces the
 * array and redraws, turning null into an empty array.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Genre;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.GenreImageLoader;
import com.ixvivio.bpcommon.util.GenreLoadTask;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.GenreDrawableView;
import com.music.app.free.player.R;

public final class GenreAdapter extends BaseAdapter {

	private Genre[] genres;
	private final Typeface typeface;
	private final Context context;
	private LayoutInflater inflater;
	private final GenreImageLoader artLoader;
	private final BitmapWrapperDrawable artCache;
	/**
	 * 1 = simple view
	 * 2 = normal
	 * 3 = biggest
	 */
	private int layoutType;

	@Override
	public final Object getItem(int position) {
		return getGenre(position);
	}

	public GenreAdapter(Activity context, int layoutType) {
		this.layoutType = layoutType;
		this.context = context;
		typeface = TypefaceManager.getRegularTypeface(this.context);
		// Starts as an empty array, so getCount returns 0 before setGenres is called.
		genres = new Genre[0];
		inflater = LayoutInflater.from(this.context);
		artCache = DefaultImages.getGridAlbumImage(context);
		artLoader = new GenreImageLoader(context, artCache);
	}

	@Override
	public final int getCount() {
		return genres != null ? genres.length : 0;
	}
	
	public final Genre getGenre(int position) {
		// Positions at or past the end return null instead of throwing.
		return position < genres.length ? genres[position] : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final GenreViewHolder holder;
		if (convertView == null) {
			// The row layout is chosen by layoutType, and the art view is looked up only for types
			// other than 1.
			if (layoutType == 3) {
				convertView = inflater.inflate(R.layout.listitem_genrebig, null);
			} else if (layoutType == 2) {
				convertView = inflater.inflate(R.layout.listitem_genre, null);
			} else if (layoutType == 1) {
				convertView = inflater.inflate(R.layout.listitem_song_noduration, null);
			}
			holder = new GenreViewHolder();
			if (layoutType != 1) {
				holder.title = (TextView) convertView.findViewById(R.id.tv_newgenre_title);
				holder.art = (GenreDrawableView) convertView.findViewById(R.id.img_newgenre_art);
				holder.title.setTypeface(typeface);
			} else {  // List style
				holder.title = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
				holder.title.setTypeface(typeface);
				((ImageView)convertView.findViewById(R.id.img_songlist_art)).setImageDrawable(DefaultImages.getPlaylistImage(context));
			}
			convertView.setTag(holder);
		} else {
			holder = (GenreViewHolder) convertView.getTag();
		}
		final Genre g = genres[position];
		
		if (layoutType != 1) {
			// Sets the cancelled flag on the task started for this view's previous bind before a
			// new one replaces it.
			if (holder.artTask != null) {
				holder.artTask.cancelled = true;
			}
			holder.title.setText(g.title);
			// Clears the art so the recycled view does not keep showing the previous genre while
			// the new one loads.
			holder.art.setAlbums(null);
			if (AppUtils.hasHoneycombMr1) {
				// Hide the old art until the new one is loaded
				holder.art.setAlpha(0.0F);
				// Cancelling any running fade stops it from raising the alpha again before the new
				// art arrives.
				holder.art.animate().cancel();
			}
			GenreLoadTask task = new GenreLoadTask(artLoader, g.id, holder.art);
			AppUtils.threadPool.execute(task);
			// Stored so the next bind of this view can flag this task.
			holder.artTask = task;
		} else { // List style
			holder.title.setText(g.title);
		}

		return convertView;
	}
	
	public final void setGenres(Genre[] g) {
		// A null argument becomes an empty array, so getCount and getGenre never see null.
		this.genres = (g == null) ? new Genre[0] : g;
		notifyDataSetChanged();
	}

}
