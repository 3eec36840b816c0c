/*
 * Shows albums as rows with a title, a track-count line and album art. getView reuses rows through
 * SongViewHolder and chooses the count wording from mergeAlbums and the album's track count. It
 * then cancels the row's earlier art request and starts a ThumbnailLoader load by album id, with
 * the small default album image given to that loader. setSongs swaps the list and notifies the
 * list view to redraw.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SongListAdapter2 extends BaseAdapter {
	/** If true, albums with merged albums show the merged count in their subtitle */
	private boolean mergeAlbums;
	private Context context;
	private Typeface primaryTypeface;
	private String singleTrackText;
	private String trackCountSuffix;
	private LayoutInflater inflater;
	private Typeface secondaryTypeface;
	/**
	 * Default small album drawable handed to artDrawer when it is created.
	 */
	private BitmapWrapperDrawable artLoader;
	private ThumbnailLoader artDrawer;
	private List songs;
	private int screenDensity;
	
	public SongListAdapter2(Activity context, boolean mergeAlbums, List songs ) {
		this.mergeAlbums = mergeAlbums;
		this.context = context;
		this.primaryTypeface = TypefaceManager.getLightTypeface(this.context);
		this.inflater = LayoutInflater.from(this.context);
		// A null list becomes Collections.emptyList(), which cannot be modified.
		this.songs = songs != null ? songs : Collections.emptyList();
		// Built once: "1 " plus the lowercased Track string, used when an album has exactly one
		// track.
		this.singleTrackText = "1 "+context.getString(R.string.Track).toLowerCase();
		this.trackCountSuffix = " " +context.getString(R.string.tracks_lowercase);
		this.artLoader = DefaultImages.getSmallAlbumImage(this.context);
		
		this.artDrawer = new ThumbnailLoader(context, this.artLoader);
	
		this.secondaryTypeface =  TypefaceManager.getRegularTypeface(context);
		
		screenDensity = context.getResources().getDisplayMetrics().densityDpi;
	
	}
	
	@Override
	public Object getItem(int position) {
		return getSong(position);
	}
	
	@Override
	public int getCount() {
		return songs != null ? songs.size() : 0;
	}
	
	
	public Album getSong(int position) {
		// Positions at or past the end give null instead of throwing.
		if (songs == null || position >= songs.size() )
			return null;
		
		return (Album) songs.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SongViewHolder viewHolder;
		
		
		if (convertView == null) {
			 convertView = inflater.inflate(R.layout.listitem_song_butter, null);	
			 viewHolder = new SongViewHolder();
			 
			viewHolder.titleView = (SongTextView)convertView.findViewById(R.id.tv_singlesong_title);
			viewHolder.artView = (ImageView)convertView.findViewById(R.id.img_songlist_art);
			
			// From DENSITY_XHIGH upward the second typeface is the light one; otherwise both are
			// regular.
			if (screenDensity >= DisplayMetrics.DENSITY_XHIGH) {
				viewHolder.titleView.setTypefaces(secondaryTypeface, primaryTypeface);
			} else {
				viewHolder.titleView.setTypefaces(secondaryTypeface, secondaryTypeface);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SongViewHolder) convertView.getTag();
		}
		
		
			
		if(songs == null) {
			return convertView;
		}
		
		Album album = (Album) songs.get(position);
		if (album != null ) {
			
				// Example with mergeAlbums: album.tracks holds 2 entries and getTrackCount() is
				// 30, so the line is "3 merged albums, 30" + trackCountSuffix; a null or empty
				// tracks list falls back to the plain count.
				if(mergeAlbums) { // Use special text-format for merged albums
					if(album.tracks != null && album.tracks.size() > 0) {
						viewHolder.titleView.setTexts(album.title,  ( album.tracks.size() + 1 )+" merged albums, "+album.getTrackCount() + trackCountSuffix );
					} else {
						viewHolder.titleView.setTexts(album.title, album.getTrackCount() + trackCountSuffix);
					}
				} else if (album.getTrackCount() == 1) { /* If album has one track, use "1 track" instead of "1 tracks" */
						viewHolder.titleView.setTexts(album.title, singleTrackText);
				} else { // no special text-format 
						viewHolder.titleView.setTexts(album.title, album.getTrackCount() + trackCountSuffix);
				}
				/* Load and Set art */
				int artId = album.id;

				// Cancels the art request left by the row's previous album, so stale art does not
				// replace this one.
				if (viewHolder.artRequest != null) {
					viewHolder.artRequest.cancelled = true;
				}
				
				viewHolder.artRequest = artDrawer.load(viewHolder.artView, artId);
		}
		return convertView;
	}
	
	public void setSongs(List songs) {
		// null becomes a new empty ArrayList; notifyDataSetChanged makes the list view query
		// getCount and getView again.
		this.songs = songs != null ? songs : new ArrayList( 0 );
		notifyDataSetChanged();
	}
	
}
