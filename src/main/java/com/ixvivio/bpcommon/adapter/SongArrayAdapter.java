/*
 * Shows artists as rows with a title, a count line and art loaded by artist title. getView
 * inflates or recycles a row with an ArrayViewHolder and picks its typefaces by screen density. It
 * writes the count line from albumCount and trackCount, then cancels the row's previous image task
 * and starts a new one through ImageLoader.
 */
package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

/** 
 * Simple Adapter for artists 
 **/

public final class SongArrayAdapter extends BaseAdapter {
	private ImageLoader artLoader;
	private int screenDensity;
	private LayoutInflater inflater;
	private RecyclableBitmapDrawable placeholderArt;
	private Typeface secondaryTypeface, primaryTypeface;
	public Artist[] tracks;
	private String albumSuffix, trackSuffix;
	
	public SongArrayAdapter(Context context, Artist[] tracks) {
		// A null array becomes an empty one, so the adapter starts with a count of 0.
		this.tracks = tracks != null ? tracks : new Artist[0];
		this.inflater = LayoutInflater.from(context);
		this.primaryTypeface = TypefaceManager.getLightTypeface(context);
		this.secondaryTypeface = TypefaceManager.getRegularTypeface(context);
		
		// Wraps the bitmap of the default small artist image in a RecyclableBitmapDrawable, used
		// both as ImageLoader's placeholder and when there is no loader.
		this.placeholderArt = new RecyclableBitmapDrawable(DefaultImages.getSmallArtistImage(context).bitmap);
		
		this.artLoader = new ImageLoader(context, placeholderArt, false);
		
		this.screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		
		// trackSuffix has spaces on both sides because it sits between two numbers; albumSuffix
		// only needs a leading space.
		this.trackSuffix = " "+ context.getString(R.string.tracks_lowercase)+ " ";
		this.albumSuffix = " "+context.getString(R.string.albums_lowercase);
	}
	
	@Override
	public int getCount() {
		return tracks != null ? tracks.length : 0;
	}
	@Override
	public Object getItem(int position) {
		return tracks[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ArrayViewHolder viewHolder;
		
		// Any non-null convertView is reused, and its tag is cast to ArrayViewHolder.
		if (convertView == null) {
			 convertView = inflater.inflate(R.layout.listitem_song_butter, null);
			
			 viewHolder = new ArrayViewHolder();
				
			 convertView.setTag(viewHolder);
			 
			viewHolder.titleView = (SongTextView)convertView.findViewById(R.id.tv_singlesong_title);
			viewHolder.artView = (ImageView)convertView.findViewById(R.id.img_songlist_art);
			if(viewHolder.artView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
				viewHolder.artView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// From DENSITY_XHIGH (320 dpi) upward the second typeface passed is the light one;
			// lower densities use the regular typeface for both.
			if (this.screenDensity >= DisplayMetrics.DENSITY_XHIGH) {
				viewHolder.titleView.setTypefaces(secondaryTypeface, primaryTypeface);
			} else {
				viewHolder.titleView.setTypefaces(secondaryTypeface, secondaryTypeface);
			}
		} else {
			 viewHolder = (ArrayViewHolder) convertView.getTag();
		}
		
		Artist cluster = tracks[position];
		if (cluster != null ) {
			// Example: albumCount 3 and trackCount 12 give the second line "3" + trackSuffix +
			// "12" + albumSuffix; with a trackCount of 0 the line is "0" + trackSuffix.
			if (cluster.trackCount != 0 ) {
				viewHolder.titleView.setTexts(cluster.title, 
						cluster.albumCount + trackSuffix + cluster.trackCount + albumSuffix);
			} else {
				viewHolder.titleView.setTexts(cluster.title, 0 + trackSuffix);
			}
			
			
			/* Load art for position */
			if(viewHolder.artLoadTask != null ) {
				// Cancels the image task the row started for its previous artist before loading
				// this one.
				viewHolder.artLoadTask.cancel();
			}
			if(artLoader != null) {
				// Art is requested by artist title rather than by an id.
				viewHolder.artLoadTask = artLoader.load(cluster.title, viewHolder.artView, false);
			} else {
				viewHolder.artView.setImageDrawable(placeholderArt);
			}
			
		}

		
		return convertView;
		

	}
}
