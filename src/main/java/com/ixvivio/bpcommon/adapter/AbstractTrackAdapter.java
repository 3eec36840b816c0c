package com.ixvivio.bpcommon.adapter;

import android.content.Context;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.ColorTheme;
import a.a.b.a.a_2;

import java.util.ArrayList;
import java.util.List;

/** This class is meant for adapters which display Track items */
public abstract class AbstractTrackAdapter extends AbstractSongAdapter {
	/** Indexes into the track array */
	public static a_2 trackIndex = null;
	/** Tracks shown by this adapter */
	public Track[] tracks;
	/** Accent color with reduced alpha (0x33RRGGBB) */
	protected int textColor;
	protected boolean useLargeText;

	public AbstractTrackAdapter(Context context) {
		super(context);
		
		// Keeps the RGB bits and ANDs the alpha with 0x33, so 0xFFAABBCC becomes 0x33AABBCC.
		this.textColor = ColorTheme.getAccentColor(context)&0x33FFFFFF;
		this.useLargeText = ViewThemeUtils.isLightTheme(context);
	}
	
	@Override
	public Object getItem(int position) {
		return getTrack(position);
	}
	
	/** Returns the tracks at the stored indexes, or null if there are none */
	public final List getAllTracks() {
		// trackIndex is static, so every instance of every subclass shares it.
		if(trackIndex == null || trackIndex.b()) {
			return null;
		}
		trackIndex.c();
		int count = trackIndex.a(); 
		List<Track> tracks = new ArrayList<Track>(count);
		
		// Positions that getTrack resolves to null are skipped, so the result can hold fewer than
		// count tracks.
		for(int i=0; i<count; i++ ) {
			Track t = getTrack(trackIndex.b(i));
			if(t != null) {
				tracks.add(t);
			}
		}
		
		return tracks;
	}
	
	/** Returns the number of tracks currently available through this adapter */
	public final int getTrackCount() {
		return this.tracks != null ? this.tracks.length : 0;
	}
	
	/** Returns the number of tracks currently available through this adapter */
	@Override
	public int getCount() {
		return this.tracks != null ? this.tracks.length : 0;
	}
	/** Returns track at index position in adapter */
	public final Track getTrack(int position) {
		// Positions at or past the end, or a null array, give null.
		if (this.tracks == null || position >= this.tracks.length)
			return null;
		
		return this.tracks[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** Returns the number of stored indexes */
	public static int getIndexCount() {
		return (trackIndex != null) ? trackIndex.a() : 0;
	}
}
