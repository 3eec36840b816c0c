package com.ixvivio.bpcommon.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.ixvivio.bpcommon.view.OverflowClickListener;
import com.music.app.free.player.R;

import java.lang.ref.WeakReference;

/** 
 * Base class for adapters which display playable items (tracks, songs, albums ...)
 **/
public abstract class AbstractSongAdapter extends BaseAdapter {
	public Typeface titleTypeface;
	/** Currently used Highlight-typeface */
	public Typeface highlightTypeface;
	public Typeface artistTypeface;
	/** Listener called when user clicks the overflow menu item */
	public WeakReference overflowListener;
	public BitmapWrapperDrawable defaultArtDrawable;
	protected boolean showOverflow = false;
	/** Drawable for the art of the shuffle row */
	public BitmapWrapperDrawable artDrawable;
	/** Layout inflater to be used for items */ 
	public LayoutInflater inflater;
	/** If true, adapter uses the butter layout and hides track-duration information */
	public boolean useButterLayout;
	/** Context of adapter  */
	protected Context context;
	
	
	/** Override this method to indent the shuffle row */ 
	protected boolean isIndented() {
		return false;
	}
	
	public AbstractSongAdapter(Context context) {
		this.artDrawable = DefaultImages.getShuffleImage(context);
		this.inflater = LayoutInflater.from(context);
		
		// Read once, at construction.
		useButterLayout = UiPreferences.isDurationHidden(context);
		this.context = context;
	}
	
	/** Sets the listener to be used for adapter Items */ 
	public final void setOverflowListener(OverflowClickListener overflowListener) {
		// The listener is held through a WeakReference, so the adapter does not keep it alive. The
		// caller must hold its own strong reference, or clicks do nothing.
		if(overflowListener != null) {
			this.overflowListener = new WeakReference(overflowListener);
		} else {
			this.overflowListener = null;
		}
	}
	
	/** Creates the shuffle row */
	public final View createRow() {
		// Inflated without a parent, so the layout's root layout params are not applied. The row
		// gets no tag, and DraggableSongAdapter relies on that to inflate anew instead of reusing
		// it.
		View v = inflater.inflate(R.layout.listitem_song_overflow, null);
		 if (isIndented()) {
			 // Sets a left padding of 36 dp, e.g. 108 px at 480 dpi, and sets the other three
			 // paddings to 0.
			 v.setPadding(dpToPixels(36, context), 0, 0, 0);
		 }
		((ImageView)v.findViewById(R.id.img_songlist_art)).setImageDrawable(artDrawable);
		SongTextView st = ((SongTextView)v.findViewById(R.id.tv_singlesong_title));
		
		st.setTypefaces(artistTypeface, titleTypeface);
		st.setTexts(Track.SHUFFLE_TRACK.title, Track.SHUFFLE_TRACK.artist);
		
		View overflow = v.findViewById(R.id.img_songlist_overflow);
		// Decided once per created row. A listener set after this call does not reveal the
		// overflow icon on an existing row.
		if(this.overflowListener != null) {
			overflow.setOnClickListener(new OverflowClickListener2(this));
		} else {
			overflow.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
     * This method converts dp unit to equivalent device specific value in pixels. 
     * 
     * @param dp A value in dp(Device independent pixels).Which we need to convert into pixels
     * @return The px equivalent to dp depending on device density
     */
    public static int dpToPixels(int dp, Context context){
        // 160 dpi is the baseline where 1 dp equals 1 px. Example: 36 dp at 480 dpi gives scale
        // 3.0 and 108 px. The cast truncates, so 36 dp at 213 dpi gives 47.925 and then 47 px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * scale);
    }
	
    /** Formats the duration ( in milliseconds) to (m:ss) format */
	protected String formatDuration(int duration) {
		// Gives the same text the general path would produce for 0. A larger value such as 125000
		// ms gives "2:05".
		if(duration == 0) {
			return "0:00";
		}
		int seconds = (duration / 1000) % 60;

		// Minutes are not wrapped into hours: 3725000 ms gives "62:05".
		int minutes = (duration / 1000) / 60;
		
		StringBuilder sb = new StringBuilder();
		sb.append(minutes).append(':');
		if(seconds < 10) {
			sb.append(0);
		}
		sb.append(seconds);
		return sb.toString();
		
	}
}
