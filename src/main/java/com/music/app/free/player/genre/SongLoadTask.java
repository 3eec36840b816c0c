/*
 * Queries every audio track that passes the library filter from the media store on a worker thread
 * and builds an array whose slot 0 is Track.SHUFFLE_TRACK and whose later slots hold tracks in the
 * saved sort order. Each track is also put into MediaUtils.trackCache, and the finished array is
 * stored in MediaUtils.lookupCacheRef for SongListFragment to reuse. If filling the presized array
 * throws IndexOutOfBoundsException, the query is repeated sorted by title_key alone and collected
 * into a list. onPostExecute puts the result into the fragment's adapter, restores the scroll
 * position, and shows the info and retry views when nothing was loaded.
 */
package com.music.app.free.player.genre;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.adapter.AbstractTrackAdapter;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.SortOrders;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

final class SongLoadTask extends AsyncTask<Void, Void, Void>
{
	/**
	 * Null means no songs were loaded: the cursor was null or empty, or the query failed.
	 * This shows the info and retry views.
	 */
	Track[] songs = null;
	final SongListFragment fragment;
	
	SongLoadTask(final SongListFragment songListFragment) {
		fragment = songListFragment;
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		return loadSongsInBackground();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// The view is checked as well because getView is dereferenced below.
		if(fragment.getActivity() == null || fragment.isDetached() || fragment.getView() == null)
			return;
		
		
		
		ProgressBar bar = (ProgressBar) fragment.getView().findViewById(R.id.progress_songlistloading);
		if(bar != null) 
			bar.setVisibility(View.GONE);
		
		// UI
		if(fragment.adapter != null) {
			AbstractTrackAdapter trackAdapter = fragment.adapter;
			// A null result becomes an empty array so the adapter never holds null.
			trackAdapter.tracks = songs == null ? new Track[0] : songs;
			trackAdapter.notifyDataSetChanged();
			// Sort listeners reset these saved values to 0, so a newly sorted list starts at the
			// top.
			fragment.listView2.setSelectionFromTop(SongListFragment.listPosition, SongListFragment.listOffset);

			// The animation runs once per load requested with true, and the flag is then cleared.
			if (AppUtils.hasJellyBeanMr2 && fragment.multiSelectEnabled) {
				fragment.multiSelectEnabled = false;

				AppUtils.animateViewIn(fragment.listView2, fragment.getActivity());
			}
		}
		
		// Covers null from an empty cursor or a failure, and the empty array produced when there
		// was no activity.
		if(songs == null || songs.length == 0){
			TextView infoTV = (TextView) fragment.getView().findViewById(R.id.tv_songfragment_info);
			infoTV.setTypeface(TypefaceManager.getRegularTypeface(fragment.getActivity()));
			infoTV.setVisibility(View.VISIBLE);
			
			TextView retryTV = (TextView) fragment.getView().findViewById(R.id.tv_songfragment_retry);
			retryTV.setTypeface(TypefaceManager.getRegularTypeface(fragment.getActivity()));
			retryTV.setVisibility(View.VISIBLE);
			// Tapping retry hides these views again and starts a new load.
			retryTV.setOnClickListener(new RetryClickListener(fragment));
		}
		
	}
	
	@Override
	protected final void onPreExecute() {
		
	}

	@Override
	protected final void onProgressUpdate(Void... values) {}

	private Void loadSongsInBackground() {
    	// Without an activity there is no context to query with, so the result is an empty array.
    	if(fragment.getActivity() == null) {
    		songs = new Track[0];
    		return null;
    	}
    	
		Context c = fragment.getActivity().getApplicationContext();
		try{
			// The column order fixes the cursor indexes used below: 0 id, 1 title, 2 artist, 3
			// data, 4 duration, 5 album id, 6 album, 7 track.
			final String[] properties = new String[]{ 
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, 
                    MediaStore.Audio.Media.ARTIST, 
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TRACK};
			
			// The sort order comes from SortOrders for the "Library" list, with "title_key" passed
			// to that lookup.
			final Cursor tracksCursor = c.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					properties, MediaUtils.getTrackSelectionFilter(fragment.getActivity()), null,
					SortOrders.getTrackSorting(fragment.getActivity(), "Library", "title_key"));

			if (tracksCursor != null) {
				// An empty cursor is closed and songs stays null, which shows the retry views.
				if (tracksCursor.getCount() == 0) {
					tracksCursor.close();
				} else {
					tracksCursor.moveToFirst();
					// One extra slot for the shuffle row; with 3 cursor rows the array has length
					// 4 and tracks fill indexes 1 to 3.
					songs = new Track[tracksCursor.getCount() + 1];

					int i = 1;
					try {
					// The lock on trackCache is held across the whole loop, so all puts for this
					// load happen inside one synchronized block.
					synchronized (MediaUtils.trackCache) {
						do {
							// The constructor takes the columns in a different order than queried:
							// id, data, title, artist, duration, album, album id, track.
							Track nextTrack = new Track(tracksCursor.getInt(0),
									tracksCursor.getString(3),
									tracksCursor.getString(1),
									tracksCursor.getString(2), tracksCursor.getInt(4),
									tracksCursor.getString(6), tracksCursor.getInt(5),
									tracksCursor.getInt(7));
							// If the cursor yields more rows than getCount reported, this index
							// runs past the array and the IndexOutOfBoundsException branch below
							// handles it.
							songs[i++] = nextTrack;
							MediaUtils.trackCache.put(nextTrack.id, nextTrack);
						} while (tracksCursor.moveToNext());
					}
					} finally {
						// The cursor is closed even when the loop throws, before the catch below
						// runs.
						tracksCursor.close();
					}

					// Slot 0 gets the shuffle marker that SongListFragment treats as its play-all
					// row.
					if (songs.length > 0)
						songs[0] = Track.SHUFFLE_TRACK;

					// Held softly, so the cached array can be reclaimed under memory pressure and
					// the fragment then loads again.
					MediaUtils.lookupCacheRef = new SoftReference<Track[]>(songs);
				}
			}
		} catch(IndexOutOfBoundsException e) {
			// Fall back to filling a list instead of a presized array.
			Crashlytics.logException(e);
			// The partial result is dropped so that a failure in the retry leaves songs null.
			songs = null;
			try {
			final String[] properties = new String[]{ 
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, 
                    MediaStore.Audio.Media.ARTIST, 
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TRACK};
			
			final Cursor tracksCursor = c.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					properties, MediaUtils.getTrackSelectionFilter(fragment.getActivity()), null,
					"title_key");

			if (tracksCursor != null) {
				if (tracksCursor.getCount() == 0) {
					tracksCursor.close();
				} else {
					tracksCursor.moveToFirst();
					// The list grows as needed, so a row count that differs from getCount cannot
					// overrun it.
					List<Track> tracks = new ArrayList<Track>(tracksCursor.getCount() + 1);
					tracks.add(Track.SHUFFLE_TRACK);

					try {
					synchronized (MediaUtils.trackCache) {
						do {
							Track nextTrack = new Track(tracksCursor.getInt(0),
									tracksCursor.getString(3),
									tracksCursor.getString(1),
									tracksCursor.getString(2), tracksCursor.getInt(4),
									tracksCursor.getString(6), tracksCursor.getInt(5),
									tracksCursor.getInt(7));
							tracks.add(nextTrack);
							MediaUtils.trackCache.put(nextTrack.id, nextTrack);
						} while (tracksCursor.moveToNext());
					}
					} finally {
						tracksCursor.close();
					}
					
					// Copies the list into an array in the same order, so the shuffle marker stays
					// at index 0.
					songs = new Track[tracks.size()];
					for(int i = 0; i < tracks.size(); i++) {
						songs[i] = tracks.get(i);
					}
					
					MediaUtils.lookupCacheRef = new SoftReference<Track[]>(songs);
					Crashlytics.log("Got IndexoutOfBound in SongFrag, fixed it with manual ArrayList!");
				}
			}
			} catch (Throwable t) {
				// Any failure in the retry leaves songs null and is logged.
				songs = null;
				AppUtils.logException(t);
			}
			
		} catch (SQLException e) {
			// Query failures leave songs null, which shows the retry views.
			songs = null;
			AppUtils.logException(e);
			
		} catch(Throwable e) {
			songs = null;
			AppUtils.logException(e);
		}

		return null;
	}
}
