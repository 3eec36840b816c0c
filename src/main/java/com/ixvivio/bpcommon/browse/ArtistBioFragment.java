/*
 * Shows an artist's biography above play and queue buttons. The artist comes from the "Artist"
 * argument, and ArtistBioLoadTask fills the biography text and may set artistInfo. The button bar
 * color follows the window theme. A tap on play replaces the queue with the artist, a tap on queue
 * appends it, and a long press on play calls ArtistQuery.playArtist; each of these finishes the
 * activity afterward.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.ixvivio.bpcommon.view.ColorTheme;
import com.music.app.free.player.R;

import fm.last.api.c;

public final class ArtistBioFragment extends BaseFragment implements
		View.OnClickListener, View.OnLongClickListener {
	
	Artist artist;
	/**
	 * Set by ArtistBioLoadTask on its background thread and read in its onPostExecute; it stays
	 * null unless that task queried the client.
	 */
	c artistInfo;

	private AsyncTask loadTask;
	private TextView playButton;
	private TextView queueButton;
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_artistbio, container, false);
		return v;
	}

	@Override
	public final void onClick(View v) {
		if(getActivity() != null) {
			// Both buttons share this listener, so the clicked view's identity picks the action;
			// with no artist, a tap does nothing.
			if (playButton != null && v == playButton) {
				if (artist != null) {
					ArtistQuery.replaceQueueWithArtist(getActivity(), artist.id);
					getActivity().finish();
				}
			} else if (queueButton != null && v == queueButton) {
				if (artist != null) {
					ArtistQuery.enqueueArtist(getActivity(), artist.id);
					// A failure while showing the toast is ignored, so the activity still
					// finishes.
					try { 
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.X_Queued, artist.title),
							Toast.LENGTH_SHORT).show();
					} catch(Exception e) { }
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public final void onDestroy() {
		if (loadTask != null) {
			// Unlike the grid and list fragments, cancel(true) here may interrupt the thread that
			// runs the fetch.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		artist = (Artist) getArguments().getSerializable("Artist");
		// The task's result is posted to the UI thread, so it cannot arrive before this method has
		// set up the views below.
		loadBio();
		playButton = (TextView) getView().findViewById(R.id.tv_artistbio_play);
		// With transparent windows, the bar gets a fixed opaque grey (32, 32, 32). Otherwise a
		// dark window color goes through ColorTheme.scaleColor with 1.33 and a light one through
		// darkenColor.
		if (UiPreferences.isTransparentWindows(getActivity())) {
			View v = ((View) getView().findViewById(R.id.layout_buttons));
			if (v != null) {
				v.setBackgroundColor(Color.argb(255, 32, 32, 32));
			}
		} else {
			View v = ((View) getView().findViewById(R.id.layout_buttons));
			if (v != null) {
				int windowColor = ViewThemeUtils.getWindowColor(getActivity());
				if(ColorTheme.isDarkColor(windowColor)) {
					v.setBackgroundColor(ColorTheme.scaleColor(windowColor, 1.33f));	
				} else {
					v.setBackgroundColor(ColorTheme.darkenColor(windowColor));
				}
			}
		}
		if (playButton != null) {
			playButton.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
			playButton.setOnClickListener(this);
			playButton.setOnLongClickListener(this);
		}
		queueButton = (TextView) getView().findViewById(R.id.tv_artistbio_queue);
		if (queueButton != null) {
			queueButton.setTypeface(TypefaceManager.getRegularTypeface(getActivity()));
			queueButton.setOnClickListener(this);
		}	
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final void reload() {
		loadBio();
	}

	private void loadBio() {		
		if (AppUtils.hasIceCreamSandwich) {
			loadTask = new ArtistBioLoadTask(this)
					.executeOnExecutor(AppUtils.threadPool, new Void[] { null });
		} else {
			loadTask = new ArtistBioLoadTask(this).execute(new Void[] { null });
		}
	}
	@Override
	public final boolean onLongClick(View v) {
		// Only the play button has a long-click listener; returning true for it consumes the press
		// even when artist is null.
		if (v == playButton) {
			if (artist != null) {
				ArtistQuery.playArtist(getActivity(), artist.id);
				AppUtils.showToast((Context) getActivity(), getString(R.string.X_Queued, artist.title));
				getActivity().finish();
			}
			return true;
		}
		return false;
	}
}
