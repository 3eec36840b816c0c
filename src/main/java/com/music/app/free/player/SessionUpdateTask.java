/*
 * Runs on a background thread while playback is on and brings the notification, remote controls
 * and broadcasts up to date for the current track. In order, it sets up sound effects if they are
 * flagged and shows the notification style the platform supports. It then sends state broadcasts,
 * registers media buttons, and pushes playback state and metadata to the remote control, with
 * cover art as the settings decide. Last, it scrobbles, broadcasts and records the play.
 * isCancelled is checked between stages, so a task that MusicService has cancelled in favour of a
 * newer one stops at the next check. When playback is off it does nothing; when playing with no
 * current track it removes the notification.
 */
package com.music.app.free.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.PlaybackService;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;

final class SessionUpdateTask
		extends AsyncTask {
	final MusicService service;

	SessionUpdateTask(MusicService service) {
		this.service = service;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(14)
	protected final Object doInBackground(Object aobj[]) {
		// The parameters are ignored and the result is always null.
		return updateSession();
	}

	@SuppressLint("NewApi")
	@TargetApi(14)
	private Void updateSession() {
		if (PlaybackController.getInstance().playing) {

			Track currentTrack = MediaUtils.getCurrentTrack(service);

			if (currentTrack != null) {
				try {
					// A failure in effect setup is logged and does not stop the notification
					// update.
					if (service.effectsActive)
						service.setupSoundEffects();
				} catch (Throwable t) {
					Crashlytics.logException(t);
				}

				try {
					// Jelly Bean and later get the rich notification, Ice Cream Sandwich the
					// compact one, and older versions the simple one.
					if (AppUtils.hasJellyBean) {
						service.showRichNotification(currentTrack);
					} else if (AppUtils.hasIceCreamSandwich) {
						service.showCompactNotification(currentTrack);
					} else {
						service.showSimpleNotification(currentTrack);
					}
				} catch (Exception e) {
					Crashlytics.logException(e);
				}

				if (!isCancelled()) {
					// Broadcasts go out while the app is in the background, and always before Ice
					// Cream Sandwich.
					if (!PlaybackService.appInForeground
							|| !AppUtils.hasIceCreamSandwich) {
						// Send out state broadcasts to any music apps (that
						// listen)
						service.sendStateBroadcasts();
					}

					// Load the default album art once
					if (service.defaultArt == null) {
						// Built once and kept on the service, both for later runs and as the
						// fallback cover.
						service.defaultArt = DefaultImages
								.getGridAlbumImage(service);
					}

					if (!isCancelled()) {

						// Register for media button events
						try {
							// A SecurityException from registration is logged and the update
							// carries on.
							service.audioManager
									.registerMediaButtonEventReceiver(service.mediaButtonComponent);
						} catch (SecurityException se) {
							AppUtils.logException(se);
						}

						// The remote control is set up on first use; if it is still null
						// afterwards, only a debug trace is recorded and the metadata is skipped.
						if (service.remoteControl == null)
							service.setupRemoteControls();

						// Update PlaybackState & Set Metadata.
						if (currentTrack == null || service.remoteControl == null) {
							AppUtils.debugTrace();
						} else {
							// On Jelly Bean MR2 and later the state goes through the
							// RemoteControlClient with the current position and speed 1.0; earlier
							// versions set the state alone.
							if (AppUtils.hasJellyBeanMr2) {
								Object mediaSession = service.remoteControl.client;
								if (mediaSession != null
										&& mediaSession instanceof RemoteControlClient) {
									((RemoteControlClient) mediaSession)
											.setPlaybackState(
													RemoteControlClient.PLAYSTATE_PLAYING,
													PlaybackController
															.getInstance()
															.getPosition(),
													1.0f);
								}
							} else {
								service.remoteControl
										.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
							}
							try {
								// There are three metadata paths: text fields only when lockscreen
								// art is off, a cached drawable or the default art at regular
								// quality, and a fully loaded album bitmap at extreme quality.
								if (!service.lockscreenAlbumArt) {
									// Metadata without album art
									service.remoteControl.editMetadata()
											.put(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, currentTrack.trackNumber)
											.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
											.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
											.put(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, currentTrack.artist)
											.put(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.title)
											.put(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
											.apply();
								} else if (!service.extremeCoverQuality) {
									// Regular quality
									Drawable art;
									// Albums marked in badAlbumIds skip loading and take the
									// default art directly.
									if (!AlbumArt.badAlbumIds
											.get(currentTrack.albumId)) {
										art = AlbumArt.getArtworkDrawable(
												service, currentTrack.albumId,
												service.defaultArt);
										// Pin and unpin bracket the metadata edit that converts
										// this drawable to a bitmap.
										if (art instanceof RecyclableBitmapDrawable)
											((RecyclableBitmapDrawable) art).pin();
									} else {
										art = service.defaultArt;
									}

									service.remoteControl
											.editMetadata()
											.put(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, currentTrack.trackNumber)
											.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
											.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
											.put(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, currentTrack.artist)
											.put(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.title)
											.put(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
											.putBitmap(MusicService
													.drawableToBitmap(art))
											.apply();

									if (art instanceof RecyclableBitmapDrawable)
										((RecyclableBitmapDrawable) art)
												.unpin();

								} else {
									// Extreme quality
									Bitmap bitmap = null;
									if (!AlbumArt.badAlbumIds
											.get(currentTrack.albumId)) {
										try {
											bitmap = AlbumArt.loadAlbumArt(
													service,
													currentTrack.albumId);
										} catch (Exception e) {
											Crashlytics.logException(e);
										}
									}

									// A null bitmap, or one with a zero dimension, falls back to
									// text-only metadata.
									if (bitmap != null
											&& bitmap.getHeight() > 0
											&& bitmap.getWidth() > 0) {
										service.remoteControl
												.editMetadata()
												.put(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, currentTrack.trackNumber)
												.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
												.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
												.put(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, currentTrack.artist)
												.put(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.title)
												.put(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
												.putBitmap(bitmap)
												.apply();
									} else { // No cover
										service.remoteControl
												.editMetadata()
												.put(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, currentTrack.trackNumber)
												.put(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentTrack.album)
												.put(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentTrack.artist)
												.put(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, currentTrack.artist)
												.put(MediaMetadataRetriever.METADATA_KEY_TITLE, currentTrack.title)
												.put(MediaMetadataRetriever.METADATA_KEY_DURATION, currentTrack.duration)
												.apply();
									}
								}
							} catch (Exception e) {
								// Any metadata failure only records a debug error; the scrobble
								// stage still runs.
								AppUtils.debugError();
							}
						}

						if (!isCancelled()) {
							// defaultVolume holds the id written at the end of this stage, so a
							// different id means a new track and an equal id means only the play
							// state changed.
							if (service.defaultVolume != currentTrack.id) { // If
																			// track
																			// has
																			// changed
								if (service.scrobbleSls) {
									// With scrobbling on, the previous track is ended before the
									// new one starts; when no track has been handled yet, no end
									// is reported.
									if (service.lastScrobbledTrack != null)
										MusicService.scrobbleTrackEnd(service,
												service.lastScrobbledTrack);
									MusicService.scrobbleTrackStart(service, currentTrack);
								}

								if (service.broadcastNowPlaying) {
									service.broadcastTrackChange(currentTrack,
											"com.android.music.metachanged");
								}

								// Updated even with scrobbling off, because MusicService's code 8
								// handler reports this track.
								service.lastScrobbledTrack = currentTrack;

								if (service.trackMusic) {
									try {
										// The history database is opened on first need; an
										// SQLException is dropped silently and other failures are
										// logged.
										if (service.historyDb == null) {
											service.historyDb = new MostPlayedDatabase(
													service
															.getApplicationContext());
										}
										if (service.historyDb != null)
											service.historyDb
													.recordPlay(
															currentTrack.id,
															PlaybackService.appInForeground);
									} catch (SQLException e) {
									} catch (Exception e) {
										Crashlytics.logException(e);
									}
								}

							} else { // If track state changed
								if (service.scrobbleSls)
									MusicService.scrobbleStateChange(service, currentTrack);

								if (service.broadcastNowPlaying) {
									service.broadcastTrackChange(currentTrack,
											"com.android.music.playstatechanged");
								}

							}

							// Recorded after both branches so the next run compares against this
							// track.
							service.defaultVolume = currentTrack.id;
							PlaybackController.getInstance().setWakeLockMode(
									service);
						}
					}
				}
			} else {
				service.removeNotification();
			}
		}
		return null;

	}

}
