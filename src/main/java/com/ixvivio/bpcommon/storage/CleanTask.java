/*
 * Runs a storage clean on a background thread behind a cancellable progress dialog, then shows the
 * space freed. cleanStorage first deletes cached album artwork whose id matches no current album
 * or track entry, then cached artist images whose title matches no current artist. When image
 * caches are included, it also deletes files in the artist and thumbnail directories that the
 * image cache does not reference. Each pass adds to freedBytes, which onPostExecute reports.
 */
package com.ixvivio.bpcommon.storage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvivio.bpcommon.media.Album;
import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AlbumHelper;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistQuery;
import com.ixvivio.bpcommon.util.CachedImage;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

public final class CleanTask extends AsyncTask<Void, Void, Void> {

	final CleanManager controller;
	private final boolean includeCaches;
	/**
	 * Running byte total, written on the background thread and read in onPostExecute once that
	 * thread has finished.
	 */
	private long freedBytes = 0;
	private AlertDialog dialog;
	
	public CleanTask(CleanManager cleanManager, boolean includeImageCaches) {
		controller = cleanManager;
		includeCaches = includeImageCaches;
	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before the background work; the dialog is kept so onPostExecute
		// can close it.
		dialog = ProgressDialog.show(controller.context, "Cleaning",
				"Please wait...");
		// cancel(false) does not stop cleanStorage, which never checks isCancelled; AsyncTask then
		// calls onCancelled instead of onPostExecute, so no summary is shown.
		dialog.setButton("Cancel", new CancelClickListener(this));
		super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		// Always null; the outcome travels through freedBytes.
		return cleanStorage();
	}

	@Override
	protected final void onPostExecute(Void result) {
		// Shows the formatted freed total and closes the progress dialog; any failure is logged
		// instead of thrown.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					controller.context);
			builder.setTitle("Clean finished");
			builder.setMessage("Freed up space: "
					+ AppUtils.formatByteCount(freedBytes));
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
			dialog.cancel();
		} catch (Throwable ignored) {
			AppUtils.logException(ignored);
		}
		super.onPostExecute(result);
	}

	private Void cleanStorage() {
		try {
			// Clean album art cache of albums that we do not have anymore
			long freedThisRound = 0;
			List<Album> albums = AlbumHelper.getAlbums(controller.context,
					false, false);
			Context context = controller.context;
			// With no albums returned, the artwork pass is skipped, so an empty or failed album
			// query deletes no artwork.
			if (albums != null && !albums.isEmpty()) { // clean albums that dont
														// exist anymore
				AlbumArtworkCache artworkCache = AlbumArtworkCache
						.getInstance(context);
				if (artworkCache != null) {
					int[] albumIds = artworkCache.getAllAlbumIds();
					if (albumIds != null && albumIds.length != 0) {
						for (int albumId : albumIds) {
							boolean exists = false;
							// An id counts as present if it equals an album id or the id of any
							// entry in that album's tracks list; the labelled break leaves both
							// loops at the first match.
							albumLoop: for (Album currAlbum : albums) {
								if (currAlbum.id == albumId) {
									exists = true;
									break;
								} else if (currAlbum.tracks != null) {
									for (Album child : currAlbum.tracks) {
										if (child.id == albumId) {
											exists = true;
											break albumLoop;
										}
									}
								}
							}

							// Example: cache ids {4, 9} against albums {4} delete only the artwork
							// of 9 and add its size.
							if (!exists) { // album no longer exist on device
								freedThisRound += artworkCache
										.deleteAlbumArtworkAndGetSize(albumId);
							}
						}
					}
				}

			}
			freedBytes += freedThisRound;
			freedThisRound = 0;

			// clean artist image cache of artists that we do not have anymore
			Artist[] artists = ArtistQuery.getArtistsFiltered(
					controller.context, false);
			context = controller.context;
			// As with albums, no artists means no artist images are deleted.
			if (artists != null && artists.length != 0) {
				ArtistImageCache imageCache = ArtistImageCache
						.getInstance(context);
				if (imageCache != null) {
					List<CachedImage> images = imageCache.getAllImages();
					if (images != null && images.size() != 0) {
						for (CachedImage img : images) {
							if (img != null) {
								String title = img.title;
								boolean exists = false;
								// Matching is exact and case-sensitive; artists with a null title
								// never match.
								for (Artist artist : artists) {
									if (artist.title != null
											&& artist.title.equals(title)) {
										exists = true;
										break;
									}
								}

								if (!exists) {
									// Artist no longer exists on device
									freedThisRound += img.deleteAndGetSize();
									if (imageCache.deleteImage(img)) {
										freedThisRound++;
									}
								}
							}
						}
					}
				}
			}
			
			freedBytes += freedThisRound;
			
			// clean actual storage
			if (includeCaches) {
				// Directory passes run only when image caches were requested.
				freedBytes += cleanDataDirectory(controller.context);
				freedBytes += cleanCoverDirectory(controller.context);
			}
		} catch (Throwable ignored) {
			AppUtils.logException(ignored);
		}
		return null;
	}

	/**
	 * Deletes each thumbnail file except ".nomedia" in any letter case and paths in the cache's
	 * small URLs, reporting each kept file to onCachedFileKept; returns 0 if the context, cache,
	 * keep set or directory is unavailable.
	 */
	private static long cleanCoverDirectory(Context context) {
		long freed = 0;
		if (context != null) {
			ArtistImageCache cache = ArtistImageCache.getInstance(context);
			if (cache != null) {
				TreeSet<String> keep = cache.getSmallUrls();
				File d = AppUtils.getThumbnailsDirectory(context);
				if (keep != null && d != null && d.canRead()) {
					try {
						// delete files that are not referenced by the cache
						for (File f : d.listFiles()) {
							if (f != null && !f.getName()
									.equalsIgnoreCase(".nomedia")) {
								
								if (!keep.contains(f.getAbsolutePath())) {
									// Length is read before deleting, and counts only if delete
									// succeeds.
									long size = f.length();
									if (f.delete()) {
										freed += size;
									}
								} else {
									AppUtils.onCachedFileKept();
								}
							}
						}
					} catch (Throwable ignored) {
						// This also catches listFiles returning null, ending the pass with the
						// bytes freed so far.
						AppUtils.logException(ignored);
					}
				}
			}
		}
		return freed;
	}

	/**
	 * Same pass as cleanCoverDirectory over the artists directory, keeping paths in the cache's
	 * local URLs.
	 */
	private static long cleanDataDirectory(Context context) {
		long freed = 0;
		if (context != null) {
			ArtistImageCache cache = ArtistImageCache.getInstance(context);
			if (cache != null) {
				TreeSet<String> keep = cache.getLocalUrls();
				File dir = AppUtils.getArtistsDirectory();
				if (keep != null && dir != null && dir.canRead()) {
					try {
						for (File f : dir.listFiles()) {
							if (f != null && !f.getName()
									.equalsIgnoreCase(".nomedia")) {
								
								if (!keep.contains(f.getAbsolutePath())) {
									long size = f.length();
									if (f.delete()) {
										freed += size;
									}
								} else {
									AppUtils.onCachedFileKept();
								}
							}
						}
					} catch (Throwable ignored) {
						AppUtils.logException(ignored);
					}
				}
			}
		}
		return freed;
	}
	
}
