/*
 * Loads ArtistBioFragment's biography text. It first looks up the artist's title in
 * ArtistImageCache. Only when that entry is missing or incomplete, and metadata is enabled, does
 * it call the client from LastFmClientProvider; if owner.artistInfo.a() returns true, it saves the
 * result to the cache. onPostExecute shows text from the fetched result, else from the cached
 * albumName, else a not-found message.
 */
package com.ixvivio.bpcommon.browse;

import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.storage.ArtistImageCache;
import com.ixvivio.bpcommon.util.ArtistMetaListener;
import com.ixvivio.bpcommon.util.CachedImage;
import com.ixvivio.bpcommon.util.LastFmClientProvider;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;

import fm.last.api.WSError;

import java.io.IOException;

final class ArtistBioLoadTask extends AsyncTask<Void, Void, Void> {
	final ArtistBioFragment owner;
	
	/**
	 * Cache entry read in the background; onPostExecute renders its albumName field as HTML when
	 * nothing was fetched.
	 */
	private CachedImage info;

	ArtistBioLoadTask(ArtistBioFragment fragment) {
		super();
		this.owner = fragment;
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		return loadBio();
	}

	@Override
	protected final void onPostExecute(Void result) {
		if(owner.getActivity() != null && owner.getView() != null) {
			TextView view = (TextView) owner.getView().findViewById(R.id.tv_artistbio_bio);				
			view.setMovementMethod(LinkMovementMethod.getInstance());
			ProgressBar bar = (ProgressBar) owner.getView().findViewById(R.id.progressBar_artistbio);
			bar.setVisibility(View.GONE);
			// artistInfo is only assigned when a fetch happened, so a complete cache entry leads
			// to the fallback branch below.
			if (owner.artistInfo != null) {
				// Text comes from the fetched result only when both nested fields are non-null;
				// otherwise the view keeps its current text for the length check below.
				if (owner.artistInfo.b != null && owner.artistInfo.b.a != null) {
					view.setTypeface(TypefaceManager.getRegularTypeface(owner.getActivity()));
					view.setText(Html.fromHtml(owner.artistInfo.b.a));
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setDuration(200);
					view.startAnimation(animation);
					bar.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), R.anim.progress_fadeout));
				}
				// The host activity receives the fetched result whenever one exists, even if it
				// carried no text.
				if(owner.getActivity() instanceof ArtistMetaListener) {
					((ArtistMetaListener)owner.getActivity()).onRecieveArtistMeta(owner.artistInfo);
				}
			} else if(info != null && info.albumName != null) {
				view.setTypeface(TypefaceManager.getRegularTypeface(owner.getActivity()));
				view.setText(Html.fromHtml(info.albumName));				
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(200);
				view.startAnimation(animation);
				bar.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), R.anim.progress_fadeout));
			}
			// Fewer than 4 characters counts as no biography: empty text of length 0 is replaced
			// by the centered not-found message.
			if (view.getText() == null || view.getText().length() < 4) {
				view.setGravity(Gravity.CENTER);
				view.setText(R.string.No_Artist_biography_found);
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(200);
				view.startAnimation(animation);
			}
		}
	}

	private Void loadBio() {
		Artist artist = owner.artist;
		if (artist != null) {
			try {
				ArtistImageCache cache = ArtistImageCache
						.getInstance(owner.getActivity());
				info = cache.getImage(owner.artist.title);
				// Incomplete means a null entry, or a null or empty sourceUrl or albumName; any
				// one of these leads to a network fetch.
				if (info == null
						|| (info.sourceUrl == null
								|| info.albumName == null
								|| info.sourceUrl.length() == 0 || info.albumName.length() == 0)) {
					
					if(UiPreferences.isMetadataEnabled(owner.getActivity())) {
						owner.artistInfo = LastFmClientProvider.getClient().b(artist.title);					
						// If the fragment lost its activity or was detached during the fetch, the
						// result stays in artistInfo but is not written to the cache.
						if(owner.getActivity() != null && !owner.isDetached()) {
							if(owner.artistInfo != null) {
								if(owner.artistInfo.a()) {
									// The entry is built from the fetched result, the display's
									// densityDpi and the artist title.
									cache.saveImage(CachedImage.fromApiAlbum(owner.artistInfo, owner.getResources().getDisplayMetrics().densityDpi, artist.title));
								}
							}
						}
					}
				}
			} catch (IOException e) {
			} catch (WSError e) {
			}	
		}
		return null;
	}
}
