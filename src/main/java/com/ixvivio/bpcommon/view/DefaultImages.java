/*
 * Lazily decodes and caches placeholder and button bitmaps, and reads the button style preference
 * that picks between two icon sets. Each getter returns the drawable still held by its
 * SoftReference, or otherwise decodes the resource under a shared lock and stores a fresh
 * reference. The collector may reclaim these bitmaps under memory pressure, and the next call
 * rebuilds them. clearCache empties every reference, and the style setting calls it so the shuffle
 * image is decoded again.
 */
package com.ixvivio.bpcommon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;

@SuppressLint("NewApi")
public final class DefaultImages 
{
	
	/**
	 * Null until its getter first runs. After clearCache or collection the field stays non-null
	 * but get() returns null, and the getters treat both cases alike.
	 */
	private static SoftReference defaultTrackRef;
	private static SoftReference smallAlbumRef;
	private static SoftReference gridAlbumRef;
	private static SoftReference smallArtistRef;
	private static SoftReference gridArtistRef;
	private static SoftReference shuffleRef;
	private static SoftReference dragRef;
	private static SoftReference playlistRef;
	/**
	 * A single lock guards every decode, so concurrent first calls for different images wait on
	 * each other.
	 */
	private static final Object lock = new Object();
	private static final BitmapFactory.Options decodeOptions;
	
	static {
		// RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888. A 200x200 image
		// takes 80,000 bytes instead of 160,000, and transparent areas are lost.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Keeps the resource's pixel size instead of scaling it to the screen density.
		decodeOptions.inScaled = false;
		// inPreferQualityOverSpeed exists only from API 10.
		if(Build.VERSION.SDK_INT >= 10)
			decodeOptions.inPreferQualityOverSpeed = true;
	}

	
	public static final void clearCache()
	{
		// Clears each reference rather than nulling the field, so getters see get() == null and
		// decode again. Drawables callers already hold are not touched.
		synchronized (lock)
		{
			
			if(defaultTrackRef != null)
				defaultTrackRef.clear();
			if(smallArtistRef != null)
				smallArtistRef.clear();
			if(gridAlbumRef != null)
				gridAlbumRef.clear();
			if(smallAlbumRef != null)
				smallAlbumRef.clear();
			if(gridArtistRef != null)
				gridArtistRef.clear();
			if(shuffleRef != null)
				shuffleRef.clear();
			if(playlistRef != null)
				playlistRef.clear();
			if(dragRef != null)
				dragRef.clear();
		}
	}

	
	/**
	 * Get the default track image.
	 * Call repeatedly when no static variable available
	 */
	public static BitmapWrapperDrawable getDefaultTrack(Context c)
	{
		// Pattern shared by every getter. A null context gives null. The unlocked first check
		// serves the common cached case, and the recheck inside the lock stops two threads that
		// both missed from decoding the same resource twice.
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(defaultTrackRef != null && defaultTrackRef.get() != null)
			d = (BitmapWrapperDrawable) defaultTrackRef.get();
		else
		{
			synchronized (lock)
			{
				if(defaultTrackRef != null && defaultTrackRef.get() != null)
					d = (BitmapWrapperDrawable) defaultTrackRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_track, decodeOptions));
					defaultTrackRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	/**
	 * Get the small artist image.
	 * Call repeatedly when no static variable available
	 */
	public static BitmapWrapperDrawable getSmallArtistImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(smallArtistRef != null && smallArtistRef.get() != null)
			d = (BitmapWrapperDrawable) smallArtistRef.get();
		else
		{
			synchronized (lock)
			{
				if(smallArtistRef != null && smallArtistRef.get() != null)
					d = (BitmapWrapperDrawable) smallArtistRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_artist_small, decodeOptions));
					smallArtistRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	/**
	 * Get the shuffle button image in the selected button style.
	 * Call repeatedly when no static variable available
	 */
	public static BitmapWrapperDrawable getShuffleImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(shuffleRef != null && shuffleRef.get() != null)
			d = (BitmapWrapperDrawable) shuffleRef.get();
		else
		{
			synchronized (lock)
			{
				if(shuffleRef != null && shuffleRef.get() != null)
					d = (BitmapWrapperDrawable) shuffleRef.get();
				else
				{
					// The resource follows the style at decode time, so after a style change the
					// old image is returned until clearCache runs.
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), getShuffleIconRes(c), decodeOptions));
							
					shuffleRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	public final static int getShuffleStyle(Context c) 
	{
		// With no context the new style, 2, is assumed.
		if(c == null) return 2;
        return PreferenceManager.getDefaultSharedPreferences(c).getInt("shuffle_button_style", 2);
    }
    
    public final static void setShuffleStyle(int style, Context c) {
    	// A null context leaves the stored style unchanged.
    	if(c == null) return;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // commit writes before returning and blocks the calling thread.
        sp.edit().putInt("shuffle_button_style", style).commit();
    }
	
	public static int getShuffleIconRes(Context c)
	{
		// Style 2 selects the _mtl icons, and any other value, including 1, selects the plain
		// ones. The two repeat getters below follow the same rule.
		if(getShuffleStyle(c) == 2)
            return R.drawable.ic_action_shuffle_mtl;
		return R.drawable.ic_action_shuffle;
	}
	
	public static int getRepeatIconRes(Context c)
	{
		if(getShuffleStyle(c) == 2)
            return R.drawable.ic_action_repeat_mtl;
		return R.drawable.ic_action_repeat;
	}
	
	public static int getRepeatOneIconRes(Context c)
	{
		if(getShuffleStyle(c) == 2)
            return R.drawable.ic_action_repeat_one_mtl;
		return R.drawable.ic_action_repeat_one;
	}
	
	/**
	 * Get the large grid album image.
	 * Call repeatedly when no static variable available
	 */
	public static BitmapWrapperDrawable getGridAlbumImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(gridAlbumRef != null && gridAlbumRef.get() != null)
			d = (BitmapWrapperDrawable) gridAlbumRef.get();
		else
		{
			synchronized (lock)
			{
				if(gridAlbumRef != null && gridAlbumRef.get() != null)
					d = (BitmapWrapperDrawable) gridAlbumRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_album_grid, decodeOptions));
					gridAlbumRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	/**
	 * Get the small album image.
	 * Call repeatedly when no static variable available
	 */
	public static BitmapWrapperDrawable getSmallAlbumImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(smallAlbumRef != null && smallAlbumRef.get() != null)
			d = (BitmapWrapperDrawable) smallAlbumRef.get();
		else
		{
			synchronized (lock)
			{
				if(smallAlbumRef != null && smallAlbumRef.get() != null)
					d = (BitmapWrapperDrawable) smallAlbumRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_album_small, decodeOptions));
					smallAlbumRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	public static BitmapWrapperDrawable getDragImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(dragRef != null && dragRef.get() != null)
			d = (BitmapWrapperDrawable) dragRef.get();
		else
		{
			synchronized (lock)
			{
				if(dragRef != null && dragRef.get() != null)
					d = (BitmapWrapperDrawable) dragRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.ic_action_drag, decodeOptions));
					dragRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
	
	
	public static final BitmapWrapperDrawable getPlaylistImage(Context c)
	{
		BitmapWrapperDrawable d = null;
		if(c == null)
			d = null;
		else if(playlistRef != null && playlistRef.get() != null)
			d = (BitmapWrapperDrawable) playlistRef.get();
		else
		{
			synchronized (lock)
			{
				if(playlistRef != null && playlistRef.get() != null)
					d = (BitmapWrapperDrawable) playlistRef.get();
				else
				{
					d = new BitmapWrapperDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_playlist, decodeOptions));
					playlistRef = new SoftReference(d);
				}
			}
		}
		return d;
	}

	
	/**
	 * Get the large grid Artist image.
	 * Call repeatedly when no static variable available
	 */
	public static RecyclableBitmapDrawable getGridArtistImage(Context c)
	{
		// Unlike the other getters this returns a RecyclableBitmapDrawable. The cast holds because
		// only this method assigns gridArtistRef.
		RecyclableBitmapDrawable d = null;
		if(c == null)
			d = null;
		else if(gridArtistRef != null && gridArtistRef.get() != null)
			d = (RecyclableBitmapDrawable) gridArtistRef.get();
		else
		{
			synchronized (lock)
			{
				if(gridArtistRef != null && gridArtistRef.get() != null)
					d = (RecyclableBitmapDrawable) gridArtistRef.get();
				else
				{
					d = new RecyclableBitmapDrawable(BitmapFactory.decodeResource(c.
							getResources(), R.drawable.default_artist_grid, decodeOptions));
					gridArtistRef = new SoftReference(d);
				}
			}
		}
		return d;
	}
}
