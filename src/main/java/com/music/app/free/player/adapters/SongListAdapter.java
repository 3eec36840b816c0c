/*
 * Renders track rows on top of AbstractTrackAdapter, using its inherited tracks array, inflater,
 * layout flag and overflow listener. getView makes position 0 a header from createRow when an
 * overflow listener is set. Otherwise it binds either a compact row through SongHighlightHolder or
 * a detailed row with a duration through SongDetailHolder, depending on useButterLayout. Each row
 * compares its track id with PlaybackController's current track id to switch between highlight and
 * normal styling. It loads album art through a ThumbnailLoader keyed by album id, and
 * formatDuration turns milliseconds into the duration text.
 */
package com.music.app.free.player.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.adapter.AbstractTrackAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.ixvivio.bpcommon.view.ThumbnailLoader;
import com.music.app.free.player.R;

public final class SongListAdapter extends AbstractTrackAdapter {
	private ThumbnailLoader artLoader;
	
    public SongListAdapter(Activity activity, OverflowClickListener overflowListener, Track[] tracks) {
        super(activity);
		this.tracks = tracks;
		
        highlightTypeface = TypefaceManager.getBoldTypeface(activity);
        artistTypeface	  = TypefaceManager.getRegularTypeface(activity);
        defaultArtDrawable= DefaultImages.getDefaultTrack(activity);

        artLoader         = new ThumbnailLoader(activity, defaultArtDrawable);
        // On screens of DENSITY_XHIGH or more, the light typeface becomes titleTypeface, which
        // detailed rows apply to the artist line and the duration; lower densities reuse the
        // regular typeface.
        if (activity.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
        	titleTypeface = TypefaceManager.getLightTypeface(activity);
        } else {
        	titleTypeface = artistTypeface;
        }
        

		setOverflowListener(overflowListener);
    }
    
	/**
	 * Starts with an empty track array.
	 */
	public SongListAdapter(Activity activity, OverflowClickListener overflowListener) {
        this(activity, overflowListener, new Track[0]);
    }

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// With an overflow listener, the first row is always the header from createRow, whatever
		// convertView is.
		if (position == 0 && overflowListener != null) {
			convertView = createRow();
        } else if (useButterLayout) {
			SongHighlightHolder holder;
	    	// Check if an existing view is being reused, otherwise inflate the view
	    	if (convertView == null || convertView.getTag() == null) {
	    		convertView = inflater.inflate(R.layout.listitem_song_butter, null);
				holder = new SongHighlightHolder();
		        holder.title = (SongTextView) convertView.findViewById(R.id.tv_singlesong_title);
		        holder.art   = (ImageView) convertView.findViewById(R.id.img_songlist_art);
		        holder.title.setTypefaces(artistTypeface, titleTypeface);
		        holder.title.setColors(0xFFFFFFFF, 0xFF707070);
		        convertView.setTag(holder);
	    	} else {
	    		holder = (SongHighlightHolder) convertView.getTag();
	    	}
	    	
	    	// Indexes tracks directly, so position must be below tracks.length; a null entry
	    	// leaves the recycled row's previous content in place.
	    	final Track item = tracks[position];
			if (item != null) {
                // The playing track id is read at each bind, so highlighting follows
                // PlaybackController only when rows are bound again.
                final int currentlyPlayingId = PlaybackController.getInstance().currentTrackId;
                // Highlight artist/title text if currently playing song at this row
                if (item.id == currentlyPlayingId && !holder.highlighted) {
                	holder.title.setTypefaces(highlightTypeface, highlightTypeface);
                	holder.title.setColors(0xFFFFFFFF, 0xFFFFFFFF);
                	holder.highlighted = true;
                } else if (item.id != currentlyPlayingId && holder.highlighted) {
                	holder.title.setTypefaces(artistTypeface, titleTypeface);
                	holder.title.setColors(0xFFFFFFFF, 0xFF707070);
                	holder.highlighted = false;
        		}
                holder.title.setTexts(item.title, item.artist);
                
                // Position 0, reached here only without an overflow listener, shows artDrawable;
                // setting artId to -1 makes the next bind at another position see a mismatch and
                // load art.
                if (position == 0) {
            		if (holder.artRequest != null)
    	        		holder.artRequest.cancelled = true;
                	holder.art.setImageDrawable(artDrawable);
					holder.artId = -1;
                } else if (holder.artId != item.albumId) {
					if (holder.artRequest != null)
						holder.artRequest.cancelled = true;
					holder.artRequest = artLoader.load(holder.art, item.albumId);
					holder.artId = item.albumId;
				}
                
	        }
		} else {
			SongDetailHolder holder;
	    	// Check if an existing view is being reused, otherwise inflate the view
	    	if (convertView == null || convertView.getTag() == null) {
	    		View v;
	            if (useButterLayout) {
	            	v = inflater.inflate(R.layout.listitem_song_noduration, null);
	            } else {
	            	v = inflater.inflate(R.layout.listitem_song, null);
	            }
	    		
	    		
				holder = new SongDetailHolder();
		        holder.title = (TextView) v.findViewById(R.id.tv_singlesong_title);
		        holder.artist   = (TextView) v.findViewById(R.id.tv_singlesong_artist);
		        if (!useButterLayout) {
			        holder.duration   = (TextView) v.findViewById(R.id.tv_singlesong_duration);
			        holder.duration.setVisibility(View.VISIBLE);
		        	holder.duration.setTypeface(titleTypeface);
		        }
		        holder.art   = (ImageView) v.findViewById(R.id.img_songlist_art);
		        
		        holder.title.setTypeface(artistTypeface);
		        holder.artist.setTypeface(titleTypeface);
		        v.setTag(holder);
		        convertView = v;
	    	} else {
	    		holder = (SongDetailHolder) convertView.getTag();
	    	}
	    	
	    	final Track item = tracks[position];
			if (item != null) {
                final int currentlyPlayingId = PlaybackController.getInstance().currentTrackId;
                // Highlight artist/title text if currently playing song at this row
                if (item.id == currentlyPlayingId && !holder.highlighted) {
                	// Without a highlight typeface no style changes, but highlighted is still set
                	// so the reset branch runs later.
                	if (highlightTypeface != null) {
                		holder.title.setTypeface(highlightTypeface);
                		holder.artist.setTypeface(highlightTypeface);
                		if (!useButterLayout) {
        					holder.duration.setTypeface(highlightTypeface);
        					holder.duration.setTextColor(0xFFFFFFFF);
                		}
    					holder.artist.setTextColor(0xFFFFFFFF);
                	}


                	holder.highlighted = true;
                } else if (item.id != currentlyPlayingId && holder.highlighted) {
                	holder.title.setTypeface(artistTypeface);
                	holder.artist.setTypeface(titleTypeface);
                	if (!useButterLayout) {
            			holder.duration.setTypeface(titleTypeface);
            			holder.duration.setTextColor(0xFF707070);
            		}

        			holder.artist.setTextColor(0xFF707070);
        			holder.highlighted = false;
        		}
                holder.title.setText(item.title);
        		holder.artist.setText(item.artist);
                // The row at position 0 drops its pending request and clears the duration text.
                if (position == 0) {
            		if (holder.artRequest != null) {
    	        		holder.artRequest.cancelled = true;
    	        		holder.artRequest = null;
            		}
                	holder.art.setImageDrawable(artDrawable);
                	if (!useButterLayout)
                		holder.duration.setText("");
            		holder.artId = -1;
                } else {
                	if (holder.artId != item.albumId) {
						if (holder.artRequest != null)
							holder.artRequest.cancelled = true;
						holder.artRequest = artLoader.load(holder.art, item.albumId);
						holder.artId = item.albumId;
					}
                	// Only the full layout has a duration field.
                	if (!useButterLayout)
                		holder.duration.setText(formatDuration(item.duration));
    			}
	        }
		}
		return convertView;
	}
	
    /**
     * Converts milliseconds to m:ss with unbounded minutes: 185000 gives "3:05" and 3725000 gives
     * "62:05"; seconds below 10 get a leading zero.
     */
    @Override
	public final String formatDuration(final int duration) {
        String dur;
        // Zero takes a shortcut to the same "0:00" the general path would build.
        if (duration == 0) {
                dur = "0:00"; 
        } else {
            int seconds = ((duration / 1000) % 60);
            int minutes = (duration / 1000) / 60; 
            StringBuilder b = new StringBuilder();
            b.append(minutes).append(':');
            if (seconds < 10) {
                b.append(0);
            }
            b.append(seconds);
            dur = b.toString();
        }
        return dur;
    }
}
