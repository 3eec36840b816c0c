/*
 * Binds merged search results to a ListView. search() escapes the text and starts SearchAllTask
 * and SearchQueryTask on AppUtils.threadPool with one shared ResultSink; whichever finishes second
 * posts a ResultsUpdater, which replaces items on the handler's thread and calls
 * notifyDataSetChanged. getView picks a layout by each item's media type: header rows, "more" rows
 * for DividerItem, and recyclable rows for tracks, albums, artists and others, with art loaded
 * asynchronously. The Handler is created in the constructor, so the adapter must be built on the
 * thread whose Looper should receive results.
 */
package com.ixvivio.bpcommon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for Search results
 *
 */
public final class SearchAdapter extends BaseAdapter {
	
	public ListView listView;
	public TextView emptyView;
	protected LayoutInflater inflater;
	protected Context context;
	protected Handler handler;
	/**
	 * Replaced wholesale by ResultsUpdater rather than mutated; starts as an empty list.
	 */
	protected List items;
	protected SearchOptions options;
	
	private Typeface titleTypeface;
	private BitmapWrapperDrawable emptyArt;
	private RecyclableBitmapDrawable artCache;
	private BitmapWrapperDrawable defaultArt;
	private BitmapWrapperDrawable moreArt;
	private ImageLoader artLoader;
	private ThumbnailLoader artViewLoader;
	
	private Typeface albumTypeface;
	private int densityDpi;
	/**
	 * Taken from the artist-grid preference and passed to artLoader.load as its third argument.
	 */
	private boolean showDividers;
	private int dividerColor;
	private String tracksSuffix;
	private String albumsSuffix;
	
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
	public SearchAdapter(Context ctx, TextView emptyText,  
			ListView listView, SearchOptions options) {
		super();
		this.emptyView = emptyText;
		this.listView = listView;
		inflater = LayoutInflater.from(ctx);
		handler = new Handler();
		context = ctx;
		
		titleTypeface = TypefaceManager.getLightTypeface(context);
		items = new ArrayList(0);

		emptyArt = DefaultImages.getSmallAlbumImage(context);
		artCache = new RecyclableBitmapDrawable(DefaultImages
				.getSmallArtistImage(context).bitmap);
		
		defaultArt = DefaultImages.getDefaultTrack(context);
		moreArt = DefaultImages.getPlaylistImage(context);
		
		artLoader = new ImageLoader(context, artCache, true); 
		
		artViewLoader = new ThumbnailLoader(context, emptyArt); 
		 
		albumTypeface = TypefaceManager.getRegularTypeface(ctx);
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		showDividers = UiPreferences.isArtistListGrid(context);
		dividerColor = ColorTheme.getAccentColor(ctx);
		
		// A null argument is replaced by default SearchOptions; the later field assignment then
		// stores whichever object the parameter holds.
		if(options == null) {
			options = new SearchOptions();
		} else {
			this.options = options;
		}
		
		this.tracksSuffix = " " + ctx.getString(R.string.tracks_lowercase);
		this.albumsSuffix = " " + ctx.getString(R.string.albums_lowercase);
		
		this.options = options;
	}
	
	public final int getCount() {
		if(items != null)
			return items.size();
		else
			return 0;
	}
	public final SearchOptions getOptions() {
		return options;
	}
	
	/**
	 * Set by ResultsUpdater after the first non-empty result set so the list intro animation plays
	 * once.
	 */
	boolean showAnimated = false;
	
	public final void search(String searchText) {
		searchText = AppUtils.sqlEscapeTrimmed(searchText);
		
		// A fresh sink per call keeps this search's two partial results together.
		ResultSink sink = new ResultSink(this);
			
		// First search
		SearchAllTask runnable = new SearchAllTask(this, sink, searchText);
		AppUtils.threadPool.execute(runnable);
		
		// Second search
		SearchQueryTask runnable2 = new SearchQueryTask(this, sink, searchText);
		AppUtils.threadPool.execute(runnable2);
	}
	
	@SuppressLint("InflateParams")
	public final View getView(int position, View convertView, ViewGroup parent) {

		MediaItem mediaItem;

		// Any failure reading the item, such as a position beyond a shrunken list or a
		// non-MediaItem entry, yields a blank header layout instead of crashing.
		try {
			mediaItem = (MediaItem) items.get(position);	
		} catch (Exception ex) {
			return inflater.inflate(R.layout.listitem_songdivider,null);
		}

		int type = mediaItem.getMediaType();
		
		View retval;
		// Type 4 rows are section headers: a title plus a gradient fading from the accent color to
		// transparent.
		if (type == 4) {
			retval = inflater.inflate(R.layout.listitem_songdivider, null);
			TextView dividerText = (TextView) retval.findViewById(R.id.tv_singlesong_title);
			dividerText.setTypeface(titleTypeface);
			dividerText.setText(mediaItem.title);
			
			ImageView dividerImage = (ImageView) retval.findViewById(R.id.img_viewpager_divider);
			dividerImage.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,  
					new int [] { dividerColor, 0}));
			
			// Header and more rows carry a null tag so they are never taken as reusable
			// convertViews below.
			retval.setTag(null);
		} else if (type == 1057) {
			// Every DividerItem row shows the same text, whatever its section code.
			retval = inflater.inflate(R.layout.listitem_more, null);
			TextView moreTxt = (TextView) retval.findViewById(R.id.tv_singlesong_title);
			moreTxt.setTypeface(albumTypeface);
			moreTxt.setText(R.string.settings_more);
			retval.setTag(null);
		} else {
			ViewHolder viewholder;
			// When reusing a row, its pending art loads are cancelled first so a late image from
			// the previous item cannot land on this one.
			if (convertView != null && convertView.getTag() != null) {
				retval = convertView;
				viewholder = (ViewHolder) convertView.getTag();
				if (viewholder.artRequest != null) {
					viewholder.artRequest.cancel();
					viewholder.artRequest = null;
				}
				if (viewholder.artTarget != null) {
					viewholder.artTarget.cancelled = true;
					viewholder.artTarget = null;
				}
			} else {
				retval = inflater.inflate(R.layout.listitem_song_butter, null);
				viewholder = new ViewHolder();
				viewholder.titleView = (SongTextView) retval.findViewById(R.id.tv_singlesong_title);
				
				viewholder.artView = (ImageView) retval.findViewById(R.id.img_songlist_art);
				viewholder.artView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Screens of 320 dpi or more get the light typeface for the second text part;
				// others use the regular one for both.
				if (densityDpi >= 320) {
					viewholder.titleView.setTypefaces(albumTypeface, titleTypeface);
				} else {
					viewholder.titleView.setTypefaces(albumTypeface, albumTypeface);
				}
				retval.setTag(viewholder);
			}

			if(type == 1) {
				Track track = (Track) mediaItem;
				
				viewholder.titleView.setTexts(mediaItem.title, track.artist);	
				viewholder.artView.setImageDrawable(defaultArt);
			} else if(type == 3) {
				Album album = (Album) mediaItem;
				
				// Album subtitle: e.g. 12 tracks become "12" plus tracksSuffix, which starts with
				// a space.
				viewholder.titleView.setTexts(mediaItem.title, album.getTrackCount() + tracksSuffix);
				
				// The returned load handle is kept so a later recycle can mark it cancelled.
				viewholder.artTarget = artViewLoader.load(viewholder.artView, 
						mediaItem.id);
			} else if(type == 2) {
				Artist artist = (Artist) mediaItem ;	
				// The album count is appended only when nonzero, e.g. 40 tracks and 3 albums
				// render as track count, suffix, a space, album count, suffix.
				if(artist.albumCount != 0) {
					viewholder.titleView.setTexts(mediaItem.title, artist.trackCount + tracksSuffix + " " + artist.albumCount + albumsSuffix);
				} else { 
					viewholder.titleView.setTexts(mediaItem.title, artist.trackCount + tracksSuffix);
				}
				// The placeholder is set before the load so a recycled row never keeps the
				// previous artist's picture.
				viewholder.artView.setImageDrawable(artCache);
				artLoader.load(artist.title, viewholder.artView, showDividers);
			} else if (type == 8 || type == 7) {
				viewholder.titleView.setTexts(mediaItem.title, null);
				viewholder.artView.setImageDrawable(moreArt);
			} else if (type == 0) {
				viewholder.titleView.setTexts(mediaItem.title, null);
				viewholder.artView.setImageDrawable(defaultArt);
			}
		}
		return retval;
	}
	public final MediaItem getItemAt(int position) {
		// Positions at or beyond the list size return null instead of throwing.
		if(position < items.size())
			return (MediaItem) items.get(position);
		else return null;

	}
	public final long getItemId(int position) {
		return position;
	}
	/**
	 * Collects the media-type-1 entries as Track objects in list order, skipping nulls; an empty
	 * or null items list yields a new empty list.
	 */
	public final List getTrackItems() {
		List list = items;
		if (list != null && !list.isEmpty()) {
			List tracks = new ArrayList(8);
			Iterator iterator = list.iterator();

			while (true) {
				MediaItem mediaitem;

				// The inner loops advance past nulls and non-track items; exhausting the iterator
				// returns the collected tracks.
				do {
					do {
						if (!iterator.hasNext())
							return tracks;

						mediaitem = (MediaItem) iterator.next();
					} while (mediaitem == null);
				} while (mediaitem.getMediaType() != 1);

				Track track = (Track) mediaitem;
				tracks.add(track);
			}
		}
		return new ArrayList();
	}

}
