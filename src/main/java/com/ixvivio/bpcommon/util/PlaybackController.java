package com.ixvivio.bpcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Identifiable;
import com.ixvivio.bpcommon.media.ItemKey;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.listeners.EventListenerList;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** Class for managing 1 or 2 {@link android.media.MediaPlayer} instances, supporting play, pause, gapless, crossfade and other playback modes */
@SuppressLint("NewApi")
public final class PlaybackController implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		AudioEffect.OnControlStatusChangeListener {
	/**
	 *  Lock guarding both {@link MediaPlayer} instances and the playback queues.
	 *  External classes can use this object to execute code requiring exclusive access to the players.
	 * */
	@NonNull
	public static final Object playbackLock = new Object();
	
	/** Constant indicating support for MediaPlayer.setNextMediaPlayer().
	 * Uses {@link Build.VERSION#SDK_INT} >= {@link Build.VERSION_CODES#JELLY_BEAN} */
	public static final boolean supportsNextPlayer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	
	/**
	 * Created when the class loads; getInstance() always returns this one.
	 */
	@NonNull private static final PlaybackController INSTANCE = new PlaybackController();
	
	long prepareStartTime;
	private boolean equalizerActive;
	private Equalizer equalizer;
	private LoudnessEnhancer loudnessEnhancer;
	private CountDownTimer fadeTimer;
	/** Volume of the primary player saved when a crossfade starts */
	float savedVolumeLeft;
	float savedVolumeRight;
	public boolean playing;
	@Nullable public AudioManager audioManager;
	public BassBoost bassBoost;
	public Virtualizer virtualizer;
	@NonNull public final EventListenerList listeners = new EventListenerList();
	
	@Nullable VolumeTrackingMediaPlayer primaryPlayer = null; // Needs to be accessed within monitor playbackLock
	@Nullable VolumeTrackingMediaPlayer secondaryPlayer = null; // Needs to be accessed within monitor playbackLock
	
	/** Values: 0 = no repeat, 1 = repeat queue , 2 = repeat track */
	public int repeatMode = 1;
	/** 1 = shuffle all */
	public int shuffleMode = 0;
	/**
	 * Policy 1 plays without requesting focus. Policy 3 also ducks and pauses on transient loss.
	 * Policies above 1 react to focus gain and permanent loss.
	 */
	public int audioFocusPolicy = 3;
	/** 1 = restart the current track when more than 3 seconds have been played */
	public int restartMode = 2;
	
	/** Position to resume from when playback is started again, -1 if none */
	int pendingSeek = -1;
	
	/**
	 * -1 when no track is current.
	 */
	public int currentTrackId = -1;
	float volumeLeft = 1.0f;
	float volumeRight = 1.0f;
	/** Whether the secondaryPlayer has been prepared with the next track */
	private boolean nextPrepared = false; 
	
	public boolean gaplessEnabled = false;
	boolean crossfadeEnabled = false;
	private boolean fadeEnabled = true;
	
	boolean prepareNextOnDemand = true;
	
	/**
	 * Set while the next prepared callback must not start playback.
	 */
	private boolean ignorePrepared = false;
	public boolean mediaReady = false;
	public boolean hasAudioFocus = false;
	private int fadeCurve = 1;
	public boolean stopped = false;
	/**
	 * Crossfades below 75 are not started.
	 */
	private int crossfadeDuration = 800;
	private PlayerPrepareTask pendingTask = null;
	private ExecutorService executor = null;
	private boolean resumeOnFocusGain = false;
	private long focusLossTime = 0;
	
	/**
	 * Both queues are stacks. The upcoming top (index count - 1) plays next. The history top is
	 * the current track, and history index 0 is the oldest entry.
	 */
	@NonNull public TrackStack upcomingQueue = new TrackStack();
	@NonNull public TrackStack historyQueue = new TrackStack();
	
	/** Stores the unshuffled queue order while shuffle is enabled */
	@NonNull public TrackStack shuffledOrder = new TrackStack();
	
	private PlaybackController() {}
	
	@UiThread
	public final boolean seekTo(int location) {
		boolean seek = false;
		if (primaryPlayer != null) {
			synchronized (playbackLock) {
				if (primaryPlayer != null && location >= 0) {
					try {
						// Locations past the duration are rejected. pendingSeek is set so that a
						// paused player later resumes from the new position.
						if (location <= primaryPlayer.getDuration()) {
							pendingSeek = location;
							primaryPlayer.seekTo(location);
							if (AppUtils.hasJellyBeanMr2) {
								listeners.fire(6);
							}
							seek = true;
						}
					} catch (Exception ignored) {}
				}
			}
		}
		return seek;
	}

	public final boolean isIdle() {
		// Idle means nothing queued, nothing playing and no paused position to resume.
		return (upcomingQueue.isEmpty() && !playing && pendingSeek == -1);
	}
	
	public final int getAudioSessionId() {
		synchronized (playbackLock) {
			return (primaryPlayer != null) ? primaryPlayer.getAudioSessionId() : 0;
		}
	}
	
	public final int peekUpcomingId() {
		synchronized (playbackLock) {
			return (!upcomingQueue.isEmpty()) ? upcomingQueue.peek().getId() : -1;
		}
	}
	
	public final int getNextTrackId() {
		synchronized (playbackLock) {
			int id;
			if (!upcomingQueue.isEmpty()) {
				id = upcomingQueue.peek().getId();
			} else if (repeatMode != 0 && shuffleMode != 1 && !historyQueue.isEmpty()) {
				// With an empty upcoming queue and repeat on, rebuildQueueOrder() will put the
				// oldest history entry (index 0) on top, so that is the next track. In shuffle
				// mode that order is not known yet, so -1 is returned.
				id = historyQueue.elementAt(0).getId();
			} else {
				id = -1;
			}
			return id;
		}
	}
	
	public final int getPreviousTrackId() {
		synchronized (playbackLock) {
			if (historyQueue.count > 1) {
				// The current track is the history top at count - 1, so the previous one is at
				// count - 2. A history of 0 or 1 entries has no previous track.
				return historyQueue.elementAt(historyQueue.count - 2).getId();
			} else {
				return -1;
			}
		}
	}
	
	@Nullable private Identifiable peekUpcomingSong() {
		synchronized (playbackLock) {
			return (!upcomingQueue.isEmpty()) ? upcomingQueue.peek() : null;
		}
	}
	
	/** Gets current playback position or 0 if it cannot be determined. */
	public final int getPosition() {
		int position = 0;
		if (primaryPlayer != null) {
			synchronized (playbackLock) {
				try {
					position = primaryPlayer.getCurrentPosition();
				} catch (Throwable ignored) { }
			}
		}
		return position;
	}
	
	final void createPrimaryPlayer() {
		primaryPlayer = new VolumeTrackingMediaPlayer();
		primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		primaryPlayer.setOnPreparedListener(this);
		primaryPlayer.setOnCompletionListener(this);
		primaryPlayer.setOnInfoListener(this);
		primaryPlayer.setOnErrorListener(this);
		// Uses the stored volumes so a re-created player keeps the set volume.
		primaryPlayer.setVolume(volumeLeft, volumeRight);
		primaryPlayer.setAuxEffectSendLevel((float) 1.0);
	}
	
	@UiThread
	public final boolean startCurrent() {
		if (stopped) {
			return true;
		}
		prepareStartTime = System.currentTimeMillis();
		
		boolean queueChanged = false;
		boolean signalStateChange = false;
		boolean updateTrackId = false;
		boolean prepareNext = false;
		int newTrackId = -1;
		
		synchronized (playbackLock) {
			try {
				if (primaryPlayer == null) {
					createPrimaryPlayer();
				}
				
				if (audioManager == null) {
					listeners.fire(11);
				}
				
				if (upcomingQueue.isEmpty() && pendingSeek == -1) {
					return false; 
				}
				
				// pendingSeek chooses the path. -1 means pop and load the next upcoming track. Any
				// other value means the primary player still holds the current track, and it is
				// resumed. pause(), seekTo() and prepareCurrentTrack() set it; stop(), playNext()
				// and the completion path clear it.
				if (pendingSeek == -1) {
					// Start the next queued song from the beginning
					primaryPlayer.reset();
					// reset() drops a prepared callback still pending from prepareCurrentTrack().
					ignorePrepared = false;
					playing = false;
					nextPrepared = false;
					
					Identifiable nextSong = upcomingQueue.pop();
					if (nextSong == null) {
						return false;
					}
					queueChanged = true;
					
					historyQueue.pushAndReturn(nextSong);
					// The track enters the history before its file is opened, so the history top
					// names it even when loading fails.
					FileInputStream fis = new FileInputStream(nextSong.getName());
					try {
						FileDescriptor fd = fis.getFD();
						primaryPlayer.setDataSource(fd);
					} finally {
						// setDataSource(FileDescriptor) leaves the descriptor to the caller, and it
						// may be closed as soon as the call returns.
						fis.close();
					}
					
					primaryPlayer.prepareAsync();	
				} else {
					// Resume the current song
					try {
						if (audioManager != null && !hasAudioFocus && audioFocusPolicy != 1) {
							final int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN);
							if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
								hasAudioFocus = true;
								primaryPlayer.start();
								playing = true;
								if (!historyQueue.isEmpty()) {
									updateTrackId = true;
									newTrackId = historyQueue.peek().getId();
									signalStateChange = true;
								}
								prepareNext = gaplessEnabled && !nextPrepared;
							}
						} else {
							primaryPlayer.start();
							playing = true;
							try {
								if (!historyQueue.isEmpty()) {
									updateTrackId = true;
									newTrackId = historyQueue.peek().getId();
								}
							} catch (EmptyStackException ignored) {}
							signalStateChange = true;
							prepareNext = gaplessEnabled && !nextPrepared;
						}
					} catch (IllegalStateException ise) {
						// Player was in an invalid state, prepare the current song again
						playing = false;
						pendingSeek = -1;
						signalStateChange = true;
						newTrackId = historyQueue.peek().getId();
						notifyQueueError();
						if (!historyQueue.isEmpty()) {
							primaryPlayer.reset();
							FileInputStream fis = new FileInputStream(historyQueue.peek().getName());
							try {
								FileDescriptor fd = fis.getFD();
								primaryPlayer.setDataSource(fd);
							} finally {
								fis.close();
							}
							primaryPlayer.prepareAsync();
						}
					}
				}
			} catch (IllegalStateException ise) {
				ise.toString();
				notifyQueueError();
			} catch (IOException ioe) {
				ioe.toString();
				// This is the same event that notifyQueueError() fires.
				listeners.fire(7);
				stop();
				return false;
			}
		}
		
		// Listener events fire only after playbackLock is released. The flags carry what happened
		// inside the lock.
		if (signalStateChange) {
			listeners.fire(2);
		}
		if (updateTrackId) {
			setCurrentTrackId(newTrackId);
		}
		if (queueChanged) {
			listeners.fire(5);
		}
		if (prepareNext) {
			prepareNextAsync();
		}
		
		return true;
	}
	
	public static PlaybackController getInstance() {
		return INSTANCE;
	}
	
	/** Pauses the player and stores the position to resume from. */
	@UiThread
	public final boolean pause() {
		
		boolean wasPlaying = false; // Whether player was playing or not when method was called
		
		synchronized (playbackLock) {
			if (primaryPlayer != null) {
				try {
					primaryPlayer.pause();
					// The paused position becomes pendingSeek, so startCurrent() resumes instead
					// of moving on.
					pendingSeek = primaryPlayer.getCurrentPosition();
				} catch (Exception ignored) {
					// pause() may throw IllegalStateException if the player has been reset or is in error state
				}
				// Read after pausing so that the return value and event reflect the state on
				// entry.
				wasPlaying = this.playing;
				playing = false;
				
				if (crossfadeEnabled) {
					cancelFade();
				}
			}
		}

		if (wasPlaying) {
			listeners.fire(2);
		}
		return wasPlaying;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		final int newId;
		synchronized (playbackLock) {
			
			// A prepared secondaryPlayer is the next gapless track and must not start here. It is
			// chained to the primaryPlayer instead, except in repeat-track mode (2).
			if (gaplessEnabled && mp == secondaryPlayer) {
				// Next song prepared
				this.nextPrepared = true;
				if (supportsNextPlayer && primaryPlayer != null && repeatMode != 2) {
					try {
						primaryPlayer.setNextMediaPlayer(secondaryPlayer);
					} catch (Exception e) {
						// If chaining fails, both the flag and any partial chain are cleared, so
						// onCompletion() falls back to startCurrent().
						nextPrepared = false;
						try {
							primaryPlayer.setNextMediaPlayer(null);
						} 
						catch (Exception ignored) {}
					}	
				}   
				return;
			}
			
			new StringBuilder("Prepared in ").append((System.currentTimeMillis() - prepareStartTime));
			
			// Set by prepareCurrentTrack(). The next prepared callback is consumed here without
			// starting playback.
			if (ignorePrepared) {
				this.ignorePrepared = false;
				return;
			}
				
			// Policy 1 starts without requesting focus. Otherwise playback starts only when focus
			// is granted, and a denied request leaves the track prepared but not playing.
			if (audioManager != null && !hasAudioFocus && audioFocusPolicy != 1) {
				final int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					hasAudioFocus = true;
					mp.start();
					playing = true;	
				} 
			} else {
				mp.start();
				playing = true;			
			}
			
			newId = (!historyQueue.isEmpty()) ? historyQueue.peek().getId() : -1;
		}
		
		if (newId != -1) {
			setCurrentTrackId(newId);
			listeners.fire(2);
			// The next track is prepared ahead of time unless crossfade prepares it on demand.
			if (gaplessEnabled && (!crossfadeEnabled || !prepareNextOnDemand)) {
				prepareNextAsync();
			}
		}
	}
	
	/** Stops the player and clears the playing state. <br>
	 *  Also sets pendingSeek to -1 so playback will not resume from the last pause position.*/
	public final boolean stop() {
		synchronized (playbackLock) {
			playing = false;
			if (primaryPlayer != null) {
				primaryPlayer.reset();
			}
			// Clearing pendingSeek makes the next startCurrent() load the next upcoming track
			// rather than resume.
			pendingSeek = -1;

			if (crossfadeEnabled) {
				cancelFade();
			}
			if (secondaryPlayer != null) {
				secondaryPlayer.reset();
			}
			nextPrepared = false;
		}
		listeners.fire(2);
		listeners.fire(8);
		return true;
	}
	
	/** Prepares the previous song in the history queue on the secondaryPlayer (blocking). */
	private boolean prepareGaplessPrevious() {
		synchronized (playbackLock) {
			boolean prepared = false;
			if (primaryPlayer != null && historyQueue.count >= 2 && !this.stopped) {
	
				if (secondaryPlayer == null) {
					createSecondaryPlayer();
				} else {
					secondaryPlayer.reset();
				}
				nextPrepared = false;
				
				Identifiable previous = historyQueue.elementAt(historyQueue.count - 2);	
				
				if (previous != null) {
					try {
						FileInputStream fis = new FileInputStream(previous.getName());
						try {
							secondaryPlayer.setDataSource(fis.getFD());
						} finally {
							fis.close();
						}
	
						// Blocking prepare(), so the previous track is ready once this returns
						// true.
						secondaryPlayer.prepare();
						prepared = true;
					} catch (Exception ignored) {}
				}
			}
			return prepared;
		}		
	}
	
	/** Creates the secondaryPlayer sharing the audio session of the primaryPlayer */
	private void createSecondaryPlayer() {
		secondaryPlayer = new VolumeTrackingMediaPlayer();
		secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		// Sharing the primary's audio session keeps effects bound to that session, such as the
		// Equalizer, on both players. setAudioSessionId() must precede setDataSource(). This
		// requires a non-null primaryPlayer.
		secondaryPlayer.setAudioSessionId(primaryPlayer.getAudioSessionId());
		
		secondaryPlayer.setOnInfoListener(this);
		secondaryPlayer.setOnErrorListener(this);
		secondaryPlayer.setOnPreparedListener(this);
		secondaryPlayer.setOnCompletionListener(this);
		
		secondaryPlayer.setVolume(volumeLeft, volumeRight);
	}
	
	/** Prepares the next song in the queue on the secondaryPlayer. <br>
	 * Note: This method uses prepare() which is blocking.
	 */
	private boolean prepareNextSync() {
		synchronized (playbackLock) {
			boolean prepared = false;
			if (primaryPlayer != null && !this.stopped) {
	
				if (secondaryPlayer == null) {
					createSecondaryPlayer();
				} else {
					secondaryPlayer.reset();
				}
				nextPrepared = false;
				
				Identifiable next = peekUpcomingSong();
				
				if (next != null) {
					try {
						FileInputStream fis = new FileInputStream(next.getName());
						try {
							secondaryPlayer.setDataSource(fis.getFD());
						} finally {
							fis.close();
						}
	
						secondaryPlayer.prepare();
						nextPrepared = true;
					} catch (Exception ignored) {}
				}
				prepared = nextPrepared;
			}
			return prepared;
		}
	}
	
	/** Prepares the next song in the queue on the secondaryPlayer asynchronously. */
	final void prepareNextAsync() {
		synchronized (playbackLock) {
			if (primaryPlayer != null && !this.stopped) {
	
				if (this.secondaryPlayer == null) {
					createSecondaryPlayer();
				} else {
					secondaryPlayer.reset();
				}
				nextPrepared = false;
				
				Identifiable next = peekUpcomingSong();
				
				if (next != null) {
					try {
						FileInputStream fis = new FileInputStream(next.getName());
						try {
							FileDescriptor fd = fis.getFD();
							secondaryPlayer.setDataSource(fd);
						} finally {
							fis.close();
						}
	
						secondaryPlayer.prepareAsync();
					} catch (Exception ignored) {}
				}
			}
		}
	}
	
	/** Switches to the prepared secondaryPlayer and starts it. */
	private boolean swapPlayers() {
		boolean swapped = true;
		if (secondaryPlayer != null && this.primaryPlayer != null) {
			synchronized (playbackLock) {
				// Only a fully prepared secondaryPlayer can be swapped in.
				if (!nextPrepared) {
					return false;
				}
				try {
					if (audioManager != null && !hasAudioFocus) {
						int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN);
						// When focus is denied, playback pauses and pause()'s result is returned.
						if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
							this.hasAudioFocus = false;
							return pause();
						}
						if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
							this.hasAudioFocus = true;
						}
					}
					// The primary is reset before the prepared one starts. The references are then
					// exchanged so that primaryPlayer is the one playing.
					primaryPlayer.reset();
					secondaryPlayer.start();
					this.playing = true;
					
					VolumeTrackingMediaPlayer tmp = this.primaryPlayer;
					this.primaryPlayer = secondaryPlayer;
					if (supportsNextPlayer) {
						// The new primary must not keep a chained next player from its earlier
						// role.
						this.primaryPlayer.setNextMediaPlayer(null);
					}
					secondaryPlayer = tmp;
					this.nextPrepared = false;
					
					dequeueNextSong();
				} catch (Exception e) {
					return false;	
				}
			}
			
			try {
				setCurrentTrackId(historyQueue.peek().getId());
			} catch (Exception ignored) {
				setCurrentTrackId(-1);
			}
			listeners.fire(2);
			listeners.fire(5);
			prepareNextAsync();
		} else {
			swapped = false;
		}
		return swapped;
	}
	
	/** Plays next song immediately (any crossfades and gapless handled internally)
	 * 
	 * @return true if playback of the next song was started
	 */
	@UiThread
	public final boolean playNext() {
		boolean started = false;
		if (!stopped) {
			// Crossfade is tried first. It declines when nothing is playing or no next track
			// exists, and then a gapless swap and finally startCurrent() follow.
			if (fadeEnabled && crossfadeEnabled && crossfadeLong(crossfadeDuration)) {
				started = true;
			} else {
				synchronized (playbackLock) {
					if (gaplessEnabled && nextPrepared && swapPlayers()) {
						return true;
					}
	
					if (crossfadeEnabled) {
						cancelFade();
					}
			
					// At the end of the queue with repeat on, the history is recycled into the
					// upcoming queue first.
					if (upcomingQueue.isEmpty() && !historyQueue.isEmpty() && repeatMode != 0) {
						rebuildQueueOrder();	
					}
			
					if (upcomingQueue.isEmpty()) {
						return started;
					}
					// Forces startCurrent() to pop the next track rather than resume the current
					// one.
					pendingSeek = -1;
				}
				started = startCurrent();
			}
		}
		return started;
	}

	/** Restarts the current track if restartMode is 1 and more than 3 seconds have played, else plays the previous track */
	@UiThread
	public final boolean previousOrRestart() {
		// With restartMode 1, a track played to 4200 restarts; at 2000 the previous track plays.
		return restartMode == 1 && getPosition() > 3000 ? seekTo(0) : playPrevious();
	}
	
	/** Plays the previous track in the queue. <br>
	 * 
	 * @return true if there was a previous track in the playback history queue; else false
	 */
	public final boolean playPrevious() {
		boolean moved = false;
		synchronized (playbackLock) {
			if (historyQueue.count > 1) {
				if (primaryPlayer == null) {
					return false;
				}

				if (fadeEnabled && crossfadeEnabled && crossfadeShort(crossfadeDuration)) {
					return true;
				}
				
				// The current track goes back onto the upcoming queue to play after the previous
				// one, and the new history top is loaded.
				upcomingQueue.push(historyQueue.pop());
				primaryPlayer.reset();
				ignorePrepared = false;
				playing = false;
				pendingSeek = -1;
				nextPrepared = false;
				
				try {
					FileInputStream fis = new FileInputStream(historyQueue.peek().getName());
					try {
						FileDescriptor fd = fis.getFD();
						primaryPlayer.setDataSource(fd);
					} finally {
						fis.close();
					}

					primaryPlayer.prepareAsync();
				} catch (Exception e) {
					new StringBuilder("Error in MusicController: ").append(e.getMessage());
				}
				moved = true;
			}
			if (!moved) {
				return false;
			}
		}
		listeners.fire(5);
		return moved;
	}

	/**
	 * Tries to skip back the number of tracks specified
	 * 
	 * @param nSkips 1 equals playPrevious(), 2 equals two tracks back and so on.
	 * @return True if one or more tracks were skipped.
	 */
	@UiThread
	public final boolean skipTracks(int nSkips) {
		if (nSkips > 0) {
			
			if (nSkips == 1) {
				return playPrevious();
			} else {
				synchronized (playbackLock) {
					final TrackStack history = this.historyQueue;
					// More than nSkips history entries are needed so that a track remains to play
					// after the moves.
					if (nSkips >= history.count) {
						return false;
					}
					
					final TrackStack upcoming = this.upcomingQueue;
					
					// Moves nSkips - 1 tracks, starting with the current one, onto the upcoming
					// queue. playPrevious() then moves one more and plays the new top. With
					// history [A, B, C, D] and nSkips 3, D and C move, then playPrevious() moves B
					// and plays A.
					while (nSkips > 1) { // down to 2 because playPrevious() skips the last one
						upcoming.push(history.pop());	
						nSkips--;
					}
				}
				
				return playPrevious();
			}
			
		}
		return false;
	}
	
	public final int getDuration() {
		try {
			synchronized (playbackLock) {
				if (primaryPlayer != null) {
					return primaryPlayer.getDuration();
				}
			}
		} catch (Exception ignored) { }
		return 0;
	}
	
	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		new StringBuilder("MediaPlayer onInfo what: ").append(what).append(" extra: ").append(extra);
		if (what == 2 && supportsNextPlayer) { // MEDIA_INFO_STARTED_AS_NEXT
			// Next player started on gapless
			int newId;
			synchronized (playbackLock) {
				// Swap players so primaryPlayer contains the currently playing song.
				VolumeTrackingMediaPlayer swapMedia = primaryPlayer;
				primaryPlayer = secondaryPlayer;
				secondaryPlayer = swapMedia;

				// The system already started the secondaryPlayer through setNextMediaPlayer().
				// Only the references and queues are swapped, so primaryPlayer is again the one
				// playing and the history top matches it.
				dequeueNextSong();

				newId = -1;
				try {
					newId = historyQueue.peek().getId();
				} catch (Exception ignored) {}
				
				this.playing = true;
			}
			this.setCurrentTrackId(newId);
			listeners.fire(2);
			prepareNextAsync();
			return true;
		} else if (what == 973) {
			return false;
		} else if (what == 1) {
			return false;
		} else if (what == 100) {
			// Media server died; the players must be re-created
			synchronized (playbackLock) {
				if (primaryPlayer != null) {
					primaryPlayer.release();
					primaryPlayer = null;
				}

				if (secondaryPlayer != null) {
					secondaryPlayer.release();
					secondaryPlayer = null;
					nextPrepared = false;
				}
				pendingSeek = -1;
				this.playing = false;
				listeners.fire(8);
				listeners.fire(1);
			}			
		}

		return false;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		if (what == -22) {
			return true;
		} else if (what == -38) {
			return true;
		} else if (what == 1) {
			return true;
		} else if (what == 100) {
			// Media server died; the players must be re-created
			synchronized (playbackLock) {
			
				if (mp == primaryPlayer) {

					if (primaryPlayer != null) {
						primaryPlayer.release();
						primaryPlayer = null;
					}

					if (secondaryPlayer != null) {
						secondaryPlayer.release();
						secondaryPlayer = null;
						nextPrepared = false;
					}
					playing = false;
					listeners.fire(8);
					listeners.fire(1);

				} else if (mp == secondaryPlayer && secondaryPlayer != null) {
					// Only the secondaryPlayer is dropped, together with any fade. The primary
					// keeps playing.
					secondaryPlayer.release();
					secondaryPlayer = null;
					nextPrepared = false;
					cancelFade();
				}
			}
		}
		
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion() for it.
		return true;
	}
		
	@Override
	public final void onCompletion(MediaPlayer mp) {
		synchronized (playbackLock) {
			// Completion of the secondaryPlayer, such as the outgoing side of a crossfade, is
			// ignored. Only the primaryPlayer advances the queue.
			if ((secondaryPlayer == null || mp != secondaryPlayer) && mp == primaryPlayer) {
				playing = false;
				
				if (this.repeatMode == 2) {
					// Seek to beginning of current track and replay
					if (getDuration() > 50) {
						try {
							primaryPlayer.seekTo(0);
							primaryPlayer.start();
							playing = true;
						} catch (Exception e) {
							stop();						
						}
					} else {
						// very short duration track
						stop();
					}
				} else {
					pendingSeek = -1;

					if (upcomingQueue.isEmpty()) {
						// No more queued songs, rebuild queue			
						rebuildQueueOrder();
						nextPrepared = false;
						// With repeat off, the first track of the rebuilt queue is loaded but left
						// paused.
						if (this.repeatMode != 0) { 				
							startCurrent();
						} else {
							prepareCurrentTrack();
							listeners.fire(8);
						}
					} else if (gaplessEnabled && nextPrepared) {
						if (!supportsNextPlayer || !nextPrepared) {
							// With setNextMediaPlayer support the switch is handled in onInfo()
							swapPlayers();
						}
					} else {				
						startCurrent();		
					}
				}
			}
		}	
	}
	
	/** Prepares the next queued track without starting it.
	 * @return true if preparing was attempted; else false if the queue is empty or the player could not be reset */
	@UiThread
	public final boolean prepareCurrentTrack() {
		boolean prepared = false;
		
		synchronized (playbackLock) {
			try {
				if (primaryPlayer == null) {
					createPrimaryPlayer();
				}
				if (upcomingQueue.isEmpty() && pendingSeek == -1) {
					return false;
				}
				
				primaryPlayer.reset();
				playing = false;
				// The prepared callback for this load is consumed without starting playback.
				ignorePrepared = true;
				prepared = true;
				this.nextPrepared = false;
				
				FileInputStream fis = new FileInputStream(dequeueNextSong().getName());
				try {
					FileDescriptor fd = fis.getFD();
					primaryPlayer.setDataSource(fd);
				} finally {
					fis.close();
				}

				primaryPlayer.prepare();
				// A pendingSeek other than -1 makes the next startCurrent() resume this loaded
				// track instead of popping another one.
				this.pendingSeek = 0;
			} catch (IllegalStateException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			} catch (Exception e) {
				e.toString();
				AppUtils.logException(e);
			}
		}
		
		if (prepared) {
			try {
				setCurrentTrackId(historyQueue.peek().getId());
			} catch (Exception ignored) {
				setCurrentTrackId(-1);
			}

			listeners.fire(2);
			listeners.fire(5);
		}
		return prepared;
	}

	/**
	 * Moves the played tracks back into the upcoming queue, shuffled if
	 * shuffle is enabled, else in their original order.
	 */
	private void rebuildQueueOrder() {
		// The cleared upcoming stack is reused as the new history. The old history is reversed
		// because its top is the last track played, while the upcoming top must be the first to
		// play. History [A, B, C] with C on top becomes upcoming [C, B, A], so A plays next.
		// Shuffle mode randomizes instead.
		synchronized (playbackLock) {
			final TrackStack oldHistory = this.historyQueue;
			this.historyQueue = this.upcomingQueue;
			historyQueue.clear();
			
			if (shuffleMode == 1) {
				Collections.shuffle(oldHistory);
			} else {
				Collections.reverse(oldHistory);	
			}
			
			upcomingQueue = oldHistory;
		}
	}
	
	/**
	 * Removes the track from the playback history and, in shuffle mode, from shuffledOrder.
	 * 
	 * @return true if the history was changed
	 */
	public final boolean removeSong(Track song) {
		if (song != null && song.path != null) {
			synchronized (playbackLock) {
				if (historyQueue.remove(song)) {
					if (shuffleMode == 1) {
						shuffledOrder.remove(song);
					}
					listeners.fire(5);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves a song from the history queue into the upcoming queue
	 * 
	 * @param oldPos position in the history queue to move from
	 * @param newPos position counted from the head of the upcoming queue to move to
	 */
	public final boolean moveFromHistory(int oldPos, int newPos) {
		synchronized (playbackLock) {
			if (oldPos < historyQueue.count) {
				try {
					Identifiable temp = historyQueue.removeAt(oldPos);
					// Upcoming positions count from the head, the stack top. Position p maps to
					// index count - p. With 4 upcoming, newPos 0 inserts at index 4, and the track
					// plays next.
					upcomingQueue.insert(upcomingQueue.count - newPos, temp);
					notifyQueueChanged();
					if (gaplessEnabled) {
						this.prepareNextAsync();
					}
					return true;
				} catch (Exception ignored) {}
			}
			
			return false;
		}
	}
	
	public final boolean moveFromUpcoming(int oldPos, int newPos) {
		new StringBuilder("Move ").append(oldPos).append(" To: ").append(newPos);
		synchronized (playbackLock) {
			if (oldPos <= upcomingQueue.count) {
				try {
					// Here oldPos counts from 1 at the head. With 4 upcoming, oldPos 1 removes
					// index 3, the track that plays next.
					Identifiable temp = upcomingQueue.removeAt(upcomingQueue.count - oldPos);
					historyQueue.insert(newPos, temp);
					notifyQueueChanged();
					if (gaplessEnabled) {
						prepareNextAsync();
					}
					return true;
				} catch (Exception ignored) { }
			}
			return false;
		}	
	}
	
	/** Moves a number of songs between the history and the upcoming queue while keeping the current song.
	 * <br><br>
	 * Positive values move forward in the queue and negative values move backwards
	 * 
	 * @return true if the queue was shifted; else false
	 * */
	public final boolean shiftQueue(int count) {
		boolean moved = true;
		if (count != 0) {
			int stackCount;
			synchronized (playbackLock) {
				if (count < 0) {
					stackCount = Math.abs(count);
					// A negative shift needs the current track plus |count| entries below it. With
					// history [A, B, C, D] and count -2, C and then B go onto upcoming, so B plays
					// next, then C, and D stays current.
					if (stackCount < historyQueue.count) {
						final Identifiable current = historyQueue.pop();
						for (; stackCount > 0; stackCount--) {
							upcomingQueue.pushAndReturn(historyQueue.pop());
						}
						historyQueue.pushAndReturn(current);
						
						notifyQueueChanged();
						if (gaplessEnabled) {
							prepareNextAsync();
						}
						return moved;
					}
				} else if (count <= upcomingQueue.count) {
					final Identifiable current = historyQueue.pop();
					stackCount = count;
					for (; stackCount > 0; stackCount--) {
						historyQueue.pushAndReturn(upcomingQueue.pop());
					}
					historyQueue.pushAndReturn(current);
					
					notifyQueueChanged();
					if (gaplessEnabled) {
						prepareNextAsync();
					}
					return moved;
				}
				moved = false;
			}
		}
		return moved;
	}

	/**
	 * Removes a track from the playback history, the shuffle order and the upcoming queue.
	 * If the track is currently playing, playback moves on to the next track.
	 * 
	 * @return true if the track was removed from the upcoming queue
	 */
	public final boolean removeUpcomingSong(Identifiable t, boolean notifyChange) {
		if (t != null && t.getId() != -1) {
			synchronized (playbackLock) {
				if (!historyQueue.isEmpty()) {
					// Check if item matches current song
					Identifiable current = historyQueue.peek();
					// Removing the current track also stops it. The next track plays if the player
					// was playing, otherwise it is loaded paused, and at the end of the queue the
					// queue is rebuilt first.
					if (current.matches(t)) {
						historyQueue.remove(t);
						
						if (primaryPlayer != null) {
							primaryPlayer.reset();
						}
						pendingSeek = -1;
						
						if (upcomingQueue.isEmpty()) {
							rebuildQueueOrder();
							this.playing = false;
							prepareCurrentTrack();
						} else if (this.playing) {
							this.playing = false;
							playNext();
						} else {
							this.playing = false;
							prepareCurrentTrack();
						}
					} else {
						// Remove song from history but don't interrupt playback
						historyQueue.remove(t);
					}
				}

				if (shuffleMode == 1) {
					shuffledOrder.remove(t);
				}
				
				// A successful removal here returns before the notifyChange event below.
				if (upcomingQueue.remove(t)) {
					if (gaplessEnabled) {
						this.prepareNextAsync();
					}
					return true;
				}
			}
			if (notifyChange) {
				listeners.fire(5);
			}
		}
		return false;
	}
	
	/**
	 * Removes the track from the upcoming queue and in shuffle mode also from the shuffle order.
	 *  
	 * @return true if the upcoming queue was modified.
	 */
	public final boolean removeQueuedSong(Identifiable t) {
		if (t != null) {
			synchronized (playbackLock) {
				if (this.upcomingQueue.remove(t)) {
					if (shuffleMode == 1) {
						shuffledOrder.remove(t);
					}
					listeners.fire(5);
					if (gaplessEnabled) {
						this.prepareNextAsync();
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes the next song from the upcoming queue (if any), pushes it onto
	 * the playback history and returns it.
	 *
	 * @return the moved song, or null if upcomingQueue is empty
	 */
	private Identifiable dequeueNextSong() {
		Identifiable result = null;
		// Every caller holds playbackLock; this method does not take it.
		final boolean empty = upcomingQueue.isEmpty();
		try {
			if (!empty) {
				Identifiable song = upcomingQueue.pop();
				if (song != null) {
					historyQueue.pushAndReturn(song);
					listeners.fire(5);
					result = song;
				}
			}
		} catch (Exception ignored) {}
		return result;
	}
	
	public final int getQueueSize() {
		return upcomingQueue.count + historyQueue.count;
	}
	
	/** True if any track is queued, played or upcoming. */
	public final boolean hasQueue() {
		return getQueueSize() > 0;
	}

	private final void setCurrentTrackId(int newTrackId) {
		this.currentTrackId = newTrackId;
		listeners.fire(1);
	}
	
	public final void notifyQueueChanged() {
		listeners.fire(5);
	}
	
	/**
	 * Asks the service (event 19) to save the queue, its position and the seek position.
	 * @param notifyQueueChange also fire the queue changed event first
	 */
	public final void saveState(boolean notifyQueueChange) {
		if (notifyQueueChange) {
			listeners.fire(5);
		}
		listeners.fire(19);
	}
	
	/** Adds the track to the end of the upcoming queue and notifies listeners. */
	@UiThread
	public final void insertAtQueueHeadNotify(Track t) {
		insertAtQueueHead(t);
		listeners.fire(5);
	}
	
	/** Adds the track to the end of the upcoming queue. */
	public final void insertAtQueueHead(Track t) {
		if (t != null && t.id != -1 && t.path != null) {
			synchronized (playbackLock) {
				upcomingQueue.insert(0, t);
				if (this.shuffleMode == 1) {
					shuffledOrder.insert(0, t);
				}
			}
		}
	}

	public final void insertStreamAtHead(String streamingUri, int sourceId) {
		// Source ids 0 and -1 are rejected.
		if (streamingUri != null && sourceId != 0 && sourceId != -1) {
			synchronized (playbackLock) {
				ItemKey i = new ItemKey(streamingUri, sourceId);
				upcomingQueue.insert(0, i);
				if (shuffleMode == 1) {
					shuffledOrder.insert(0, i);
				}
			}
		}
	}
	
	/**
	 * Queues the track to play next and notifies listeners that the queue changed.
	 */
	@UiThread
	public final void removeTrackAndRefresh(Track track) {
		if (track != null && track.id != -1 && track.path != null) {
			synchronized (playbackLock) {
				upcomingQueue.push(track);
				if (this.shuffleMode == 1) {
					shuffledOrder.push(track);
				}
				
				if (this.gaplessEnabled) {
					prepareNextAsync();
				}
			}
			listeners.fire(5);
			listeners.fire(15);
		}	
	}
	
	/** Forces refreshing of the current queue. Adds no song. */
	public final void refreshQueue(boolean prepareNext) {
		listeners.fire(15);
		if (prepareNext && gaplessEnabled) {
			prepareNextAsync();
		}
	}
	
	/** Queues the track to play next without notifying listeners. */
	public final void removeTrackSilently(Track track) {
		if (track != null && track.id != -1 && track.path != null) {
			synchronized (playbackLock) {
				upcomingQueue.push(track);
				if (this.shuffleMode == 1) {
					shuffledOrder.push(track);
				}
			}	   			
		}	
	}
	
	public final void appendStream(String streamingUri, int sourceId) {
		if (streamingUri != null && sourceId != 0 && sourceId != -1) {
			synchronized (playbackLock) {
				ItemKey i = new ItemKey(streamingUri, sourceId);
				upcomingQueue.push(i);
				if (shuffleMode == 1) {
					shuffledOrder.push(i);
				}
			}
		}
	}
	
	/** Sets partial wake mode on the primary player and, when gapless is enabled, on the secondary player. */
	public final void setWakeLockMode(Context appContext) {
		if (primaryPlayer != null && appContext != null) {
			synchronized (playbackLock) {
				if (primaryPlayer != null) {
					primaryPlayer.setWakeMode(appContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);					
				}
				
				if (secondaryPlayer != null && gaplessEnabled) {
					secondaryPlayer.setWakeMode(appContext.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);					
				}
			}
		}
	}
	
	/**
	 * Adds the listener to the internal set of PlayerStateListener
	 * 
	 * @param listener to add
	 */
	public final void addListener(PlayerStateListener listener) {
		final EventListenerList list = this.listeners;
		if (listener != null) {
			list.listenerList.add(listener);
		}
	}
	
	/**
	 * Removes the first listener equal to param listener.
	 * 
	 * Note: this method uses equals() for comparison.
	 * 
	 * @param listener to remove. 
	 */
	public final void removeListener(PlayerStateListener listener) {
		final EventListenerList list = this.listeners;
		// Iteration stops right after remove(), since a for-each over a modified java.util list
		// can fail on its next step.
		for (PlayerStateListener registered : (List<PlayerStateListener>) list.listenerList) {
			if (listener == null ? registered == null : listener.equals(registered)) {
				list.listenerList.remove(registered);
				break;
			}
		}
	}
	
	/** Moves count - 1 upcoming tracks into the playback history without playing them. */
	public final boolean skipQueued(int count) {
		boolean skipped = false;
		if (count > 0) {
			synchronized (playbackLock) {
				final TrackStack upcoming = this.upcomingQueue;
				final int size = upcoming.count;
				// A single upcoming track needs no moves.
				if (size == 1) {
					skipped = true;
				} else if (size + 1 > count) {
					final TrackStack history = this.historyQueue;
					for (; count > 1; count--) {
						history.pushAndReturn(upcoming.pop());
					}
					skipped = true;
				}
			}
		}
		return skipped;
	}
	
	/** Skips forward the given number of tracks and starts playback. */
	public final boolean skipForward(int count) {
		boolean skipped = false;
		if (count == 1) {
			skipped = playNext();
		} else if (count > 0) {
			synchronized (playbackLock) {
				nextPrepared = false;
				final TrackStack upcoming = this.upcomingQueue;
				// With one upcoming track, any count above 1 plays that track.
				if (upcoming.count == 1) {
					playNext();
					return true;
				}
				if (upcoming.count + 1 <= count) {
					return skipped;
				}
				final TrackStack history = this.historyQueue;
				// Moves count - 1 tracks into the history unplayed, and the call below starts the
				// count-th. With A next, then B and C, count 3 skips A and B and plays C.
				for (; count > 1; count--) {
					history.pushAndReturn(upcoming.pop());
				}
				pendingSeek = -1;
			}
			skipped = prepareNextOnDemand ? playNext() : startCurrent();
		}
		return skipped;
	}
	
	public final int getQueueIndex() {
		int index = 0;
		if (shuffleMode == 1) {
			synchronized (playbackLock) {
				if (!historyQueue.isEmpty() && !shuffledOrder.isEmpty()) {
					final Identifiable current = historyQueue.peek();
					// indexOf() is 0-based; adding 1 matches the 1-based value used without
					// shuffle.
					int position = shuffledOrder.indexOf(current) + 1;
					if (position != -1) {
						index = position;
					}
				}
			}
		} else {
			// The current track is the history top, so the history size is its 1-based position.
			// Three entries give 3.
			index = historyQueue.count;
		}
		return index;
	}
	
	/**
	 * Moves a track within the history queue.
	 * 
	 * @param currentPosition
	 *            Position of the track to be moved
	 * @param newPosition
	 *            Position to assign the track
	 * @return true if the move was successful
	 */
	public final boolean moveHistoryEntry(int currentPosition, int newPosition) {
		if (currentPosition != newPosition) {
			synchronized (playbackLock) {
				try {
					Identifiable moved = historyQueue.removeAt(currentPosition);
					historyQueue.insert(newPosition, moved);
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}
	
	/** 
	 * Moves an entry in the upcoming queue to the new specified position
	 * 
	 * Note. Positions count from the head of the upcoming queue.
	 * 
	 * @return true if the move was successful
	 */
	public final boolean moveUpcomingEntry(int currentPosition, int newPosition) {
		if (currentPosition != newPosition) {
			synchronized (playbackLock) {
				// Position p counts from 0 at the head, which is index count - p - 1. The check
				// accepts p from 0 to count - 1.
				if (upcomingQueue.count - currentPosition - 1 < upcomingQueue.count && upcomingQueue.count - currentPosition - 1 >= 0) {
					Identifiable moved = upcomingQueue.removeAt(upcomingQueue.count - currentPosition - 1);
					if (moved == null) {
						return false;
					}
					// count has already shrunk by one, so index count - newPosition puts the track
					// newPosition places from the head. With 5 entries, moving 0 to 2 removes
					// index 4 and inserts at 4 - 2 = 2, which is position 2 of 5.
					upcomingQueue.insert(upcomingQueue.count - newPosition, moved);
					if (gaplessEnabled) {
						this.prepareNextAsync();
					}
					listeners.fire(5);
				} else {
					return false;
				}
			}
		}
		return true;
	}
	
	@NonNull
	public final int[] getUpcomingIds() {
		synchronized (playbackLock) {
			final TrackStack upcoming = this.upcomingQueue;
			// Index 0 is the last track to play and length - 1 the next one, as in the stack.
			int idList[] = new int[upcoming.size()];
			for (int i = 0; i < idList.length; i++)
				idList[i] = upcoming.elementAt(i).getId();
			return idList;	
		}
	}
	
	@NonNull
	public final int[] getShuffledIds() {
		synchronized (playbackLock) {
			final TrackStack list = this.shuffledOrder;
			int idList[] = new int[list.size()];
			for (int i = 0; i < idList.length; i++)
				idList[i] = list.elementAt(i).getId();
			return idList;	
		}
	}
	
	/**
	 * Resolves the history and upcoming queue into a list of tracks, using the track cache where possible.
	 * 
	 * @return the tracks in play order and the index of the current track
	 */
	@NonNull
	public final CountedList getQueueSnapshot(Context context) {
		final ArrayList<Track> mergedTracks = new ArrayList<>(upcomingQueue.count + historyQueue.count);
		System.currentTimeMillis();
		final int historySize;
		final a.a.b.a.a_2 mergedIds;
		
		synchronized (playbackLock) {
			System.currentTimeMillis();
			// An empty history yields an empty list with index 0.
			if (this.historyQueue.isEmpty()) {
				return new CountedList(new ArrayList<Track>(0), 0);
			}
			
			final int upcomingSize = upcomingQueue.count;
			historySize = historyQueue.count;
			
			mergedIds = new a.a.b.a.a_2(upcomingSize + historySize);

			final TrackStack history = this.historyQueue;
			// History is copied bottom to top and upcoming top to bottom, giving the full play
			// order. The current track lands at index historySize - 1, which the returned
			// CountedList carries.
			for (int i = 0; i < historySize; i++) {
				mergedIds.a(history.elementAt(i).getId());
			}
			final TrackStack upcoming = this.upcomingQueue;
			for (int i = upcomingSize - 1; i >= 0; i--) {
				mergedIds.a(upcoming.elementAt(i).getId()); 
			}
		}
		
		// Tracks are resolved from the copied ids after playbackLock is released, so lookups by id
		// do not hold the lock.
		final SparseArray<Track> cache = MediaUtils.trackCache;
		final int idCount = mergedIds.a();
		for (int i = 0; i < idCount; i++) {
			final int id = mergedIds.b(i);
			Track track = cache.get(id);
			if (track == null) {
				track = MediaUtils.getTrackById(id, context);
			}
			mergedTracks.add(track);
		}
		
		return new CountedList(mergedTracks, historySize - 1);
	} 
	
	public final void clearQueues() {
		synchronized (playbackLock) {
			upcomingQueue.clear();
			historyQueue.clear();
			shuffledOrder.clear();
			pendingSeek = -1;
			nextPrepared = false;
		}
	}
	
	/** Removes duplicate tracks from the history (except the current one) and the upcoming queue.
	 * @return the number of removed tracks */
	public final int removeDuplicates() {
		boolean refreshQueue = false;
		int removed;
		synchronized (playbackLock) {
			final a.a.b.a.a_2 distinctIds = new a.a.b.a.a_2(getQueueSize());
			List<Identifiable> allDuplicates = new ArrayList<>();
			for (Identifiable trackIdentifiable : historyQueue) {
				// Ids are collected across both queues, history first, so an upcoming track whose
				// id is already in the history counts as a duplicate.
				if (!distinctIds.c(trackIdentifiable.getId())) {
					distinctIds.a(trackIdentifiable.getId());
				} else {
					allDuplicates.add(trackIdentifiable);
				}
			}
			
			removed = 0;
			for (Identifiable duplicate : allDuplicates) {
				final int indexPos = historyQueue.indexOf(duplicate);
				// Do not remove current song
				if (indexPos != historyQueue.count - 1 && historyQueue.removeAt(indexPos) != null) {
					if (shuffleMode == 1) {
						shuffledOrder.remove(duplicate);
					}
					removed++;
				}
			}
			allDuplicates.clear();
			
			for (Identifiable trackIdentifiable : upcomingQueue) {
				if (!distinctIds.c(trackIdentifiable.getId())) {
					distinctIds.a(trackIdentifiable.getId());
				} else {
					allDuplicates.add(trackIdentifiable);
				}
			}
			
			for (Identifiable duplicate : allDuplicates) {
				final int indexPos = upcomingQueue.indexOf(duplicate);
				if (indexPos == upcomingQueue.count - 1) {
					refreshQueue = true;
				}
				
				if (upcomingQueue.removeAt(indexPos) != null) {
					if (shuffleMode == 1) {
						shuffledOrder.remove(duplicate);
					}
					removed++;
				}
			}
		}
		if (refreshQueue) {
			refreshQueue(true);
		}
		notifyQueueChanged();
		return removed;
	}	

	/**
	 * Shuffles the upcoming queue.
	 * 
	 * Note: use method setShuffleMode for general purpose shuffling.
	 */
	public final void shuffleUpcoming(boolean doCallback) {
		boolean shuffled = false;
		synchronized (playbackLock) {
			if (!upcomingQueue.isEmpty()) {
				Collections.shuffle(upcomingQueue);
				nextPrepared = false;
				if (doCallback && gaplessEnabled) {
					prepareNextAsync();
				}
				shuffled = true;
			}
		}
		if (shuffled) {
			listeners.fire(5);
		}
	}
	
	public final void stopAndRelease() {
		synchronized (playbackLock) {
			// The fade timer is stopped before the players it adjusts are released.
			if (fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			}
			
			if (primaryPlayer != null) {
				primaryPlayer.release();
				primaryPlayer = null;
			}
	
			if (secondaryPlayer != null) {
				secondaryPlayer.release();
				nextPrepared = false;
				secondaryPlayer = null;
			}
			playing = false;
			
			this.upcomingQueue.clear();
			this.historyQueue.clear();
			
			pendingSeek = -1;
			
			if (audioManager != null) {
				audioManager.abandonAudioFocus(this);
			}
			
			hasAudioFocus = false;
			
			System.gc();
		}
		setCurrentTrackId(-1);
		listeners.fire(8);
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			// Focus loss is only temporary, but we must reduce audio volume
			if (audioFocusPolicy == 3) {
				synchronized (playbackLock) {
					if (primaryPlayer != null) {
						try {
							// Ducking scales to 10 % of the stored volume, so 0.8 becomes 0.08.
							// volumeLeft and volumeRight stay unchanged, so focus gain restores
							// them.
							primaryPlayer.setVolume(volumeLeft * 0.1f, volumeRight * 0.1f);
						} catch (Exception ignored) {
						}
					}
					if (secondaryPlayer != null) {
						try {
							secondaryPlayer.setVolume(volumeLeft * 0.1f, volumeRight * 0.1f);
						} catch (Exception ignored) {
						}
					}
				}
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			if (audioFocusPolicy == 3) {
				synchronized (playbackLock) {
					if (playing) {
						synchronized (playbackLock) {
							// Only a track that was playing at the loss is resumed on regain.
							resumeOnFocusGain = true;
							focusLossTime = System.currentTimeMillis();
						}
					}
					pause();
					if (crossfadeEnabled) {
						cancelFade();
					}
					hasAudioFocus = false;
				}
			} 
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			// Policies 1 and below ignore focus gain and permanent loss.
			if (audioFocusPolicy > 1) {
				synchronized (playbackLock) {
					if (primaryPlayer != null) {
						try {
							primaryPlayer.setVolume(volumeLeft, volumeRight);
						} catch (Exception ignored) {
						}
					}
					if (secondaryPlayer != null) {
						try {
							secondaryPlayer.setVolume(volumeLeft, volumeRight);
						} catch (Exception ignored) {
						}
					}
					hasAudioFocus = true;
				}
				
				if (resumeOnFocusGain) {
					// resume if paused less than 30 seconds ago
					if (focusLossTime != 0 && System.currentTimeMillis() - focusLossTime < 30000 && !playing) {
						startCurrent();
					}
					focusLossTime = 0;
					resumeOnFocusGain = false;
				}
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS && audioFocusPolicy > 1) {
			// Lost focus for an unbounded amount of time
			synchronized (playbackLock) {
				if (audioManager != null) {
					// Permanent loss abandons focus and clears any pending resume, so a later gain
					// does not restart playback.
					audioManager.abandonAudioFocus(this);
				}
				hasAudioFocus = false;
				resumeOnFocusGain = false;
				
				pause();
				if (crossfadeEnabled) {
					cancelFade();
				}
			}
		}
	}

	public final void setAudioManager(AudioManager am) {
		// Only the first AudioManager is kept; later calls are ignored.
		if (audioManager == null) {
			this.audioManager = am;
		}
	}

	public final void setGapless(boolean enabled) {
		synchronized (playbackLock) {
			if (!enabled) {
				if (secondaryPlayer != null) {
					try {
						// The chain is cleared before the secondaryPlayer is released, so the
						// primary no longer points at it.
						if (primaryPlayer != null && supportsNextPlayer) {
							primaryPlayer.setNextMediaPlayer(null);
						}
						secondaryPlayer.release();
						secondaryPlayer = null;
					} catch (Exception ignored) {}
				}  
			} else if (!nextPrepared) {
				prepareNextAsync();	
			}
			
			nextPrepared = false;
			this.gaplessEnabled = enabled;
		}
	}
	
	/**
	 * Releases the Equalizer instance
	 * 
	 * @return always true
	 */
	public final boolean releaseEqualizer() {
		try {
			if (equalizer != null) {
				equalizer.setEnabled(false);
				equalizer.release();
			}
		} catch (Exception e) {}
		equalizer = null;
		equalizerActive = false;
		return true;
	}
	
	public final boolean isEqualizerEnabled() {
		if (equalizer != null) {
			try {
				return equalizer.getEnabled();
			} catch (Throwable ignored) {} 
		}
		return false;
	}
	
	public final Equalizer getEqualizer() {
		if (this.equalizer == null) {
			try {
				// Effects bind to the primary's audio session, which the secondaryPlayer shares.
				// Without a primary player, getAudioSessionId() gives 0.
				equalizer = new Equalizer(1, getAudioSessionId());
			} catch (Exception | UnsatisfiedLinkError ignored) {
				return null;
			} catch (Throwable t) {
				// Throwables other than Exception and UnsatisfiedLinkError are logged to
				// Crashlytics rather than thrown.
				Crashlytics.logException(t);
				return null;
			}
		}
		return equalizer;
	}
	
	public final BassBoost getBassBoost() {
		try {
			if (bassBoost == null) {
				bassBoost = new BassBoost(1, getAudioSessionId());
			} 
		} catch (Exception ignored) {
			return null;
		} catch (Throwable t) {
			Crashlytics.logException(t);
			return null;
		}
		return bassBoost;
	}
	
	public final LoudnessEnhancer getLoudnessEnhancer() {
		try {
			if (loudnessEnhancer == null) {
				loudnessEnhancer = new LoudnessEnhancer(getAudioSessionId());
			} 
		} catch (Exception ignored) {
			return null;
		} catch (Throwable t) {
			Crashlytics.logException(t);
			return null;
		}
		return loudnessEnhancer;
	}
	
	private boolean releaseLoudnessEnhancer() {
		if (loudnessEnhancer != null) {
			try {
				loudnessEnhancer.release();
			} catch (Exception ignored) {}
		}
		loudnessEnhancer = null;
		return true;
	}
	
	public final void clearNextPlayer() {
		if (primaryPlayer != null && supportsNextPlayer) {
			try {
				primaryPlayer.setNextMediaPlayer(null);
			} catch (Exception ignored) {}
		}
		nextPrepared = false;
	}
	
	public final Virtualizer getVirtualizer() {
		try {
			if (this.virtualizer == null) {
				this.virtualizer = new Virtualizer(0, getAudioSessionId());
			} 
		} catch (Exception ignored) {
			return null;
		} catch (Throwable t) {
			Crashlytics.logException(t);
			return null;
		}
		return this.virtualizer;
	}
	
	public final boolean releaseVirtualizer() {
		if (virtualizer != null) { 
			try {
				virtualizer.release();
			} catch (Exception ignored) {}
		}
		virtualizer = null;
		return true;
	}
	
	public final void notifyStateChange() {
		listeners.fire(9);
	}

	public final void setRepeatMode(int repeatMode) {
		synchronized (playbackLock) {
			if (repeatMode == 2) {
				// Clear the next track upon switching to repeat track mode
				this.nextPrepared = false;
				// Repeat-track replays through onCompletion(), so a chained next player would
				// otherwise take over at the end.
				if (primaryPlayer != null && supportsNextPlayer) {
					try {
						primaryPlayer.setNextMediaPlayer(null);
					} catch (Exception ignored) {
					}
				}
			} else if (gaplessEnabled) {
				prepareNextAsync();
			}
			
			this.repeatMode = repeatMode;
		}
	}
	
	public final boolean togglePlayPause() {
		synchronized (playbackLock) {
			return (playing) ? pause() : startCurrent();
		}
	}
	
	public final void setVolume(float left, float right) {
		synchronized (playbackLock) {
			try {
				volumeLeft = left;
				volumeRight = right;
				
				if (this.primaryPlayer != null) {
					primaryPlayer.setVolume(left, right);
				}
				
				if (secondaryPlayer != null) {
					secondaryPlayer.setVolume(left, right);
				}
			} catch (Exception e) {
				AppUtils.logException(e);
			}
		}
	}
	
	public final int[] getHistoryIds() {
		synchronized (playbackLock) {
			final TrackStack history = this.historyQueue;
			// Index 0 is the oldest entry and length - 1 the current track.
			int historyIds[] = new int[history.size()];
			for (int idx = 0; idx < historyIds.length; idx++) {
				historyIds[idx] = history.elementAt(idx).getId();
			}
			return historyIds;
		}
	}

	/** Notifies listeners that the queue order was shuffled or restored. */
	public final void notifyShuffleChanged(boolean isShuffleEnabled) {
		listeners.fire((isShuffleEnabled) ? 16 : 17);
	}
	
	/** Stops any running fade and restores the player volumes. */
	private void cancelFade() {
		synchronized (playbackLock) {
			if (fadeTimer != null) {
				fadeTimer.cancel();
				fadeTimer = null;
			}
			if (primaryPlayer != null) {
				try {
					primaryPlayer.setVolume(volumeLeft, volumeRight);
				} catch (Exception ignored) {}
			}
			if (secondaryPlayer != null) {
				try {
					secondaryPlayer.setVolume(volumeLeft, volumeRight);
					try {
						if (secondaryPlayer.isPlaying()) {
							// reset so that gapless will not continue to use the secondaryPlayer
							secondaryPlayer.reset();
							nextPrepared = false;
						}
					} catch (IllegalStateException ignored) {}
				} catch (Exception ignored) {}
			}
		}
	}
	
	/**
	 * Plays a short crossfade to the previous song.
	 */
	private boolean crossfadeShort(int fadeDuration) {
		synchronized (playbackLock) {
			if (fadeTimer != null) {
				fadeTimer.cancel();
			}
			boolean started;
			// Fades under 75 are not started, which keeps fadeDuration / 50 at 1 or more. At least
			// two history entries are needed so a previous track exists.
			if (fadeDuration >= 75 && gaplessEnabled && primaryPlayer != null && primaryPlayer.isPlaying() && crossfadeEnabled && historyQueue.count >= 2) {
				if (!prepareGaplessPrevious()) {
					started = false;
				} else {
					boolean ui;
					if (Looper.myLooper() == Looper.getMainLooper()) {
						ui = true;
					} else {
						ui = false;
					}
					
					// CountDownTimer posts its ticks through a Handler bound to the creating
					// thread's Looper, so a thread other than the main one needs a Looper prepared
					// before the timer is created.
					if (!ui) {
						Looper.prepare();
					}
					
					try {
						// The gapless chain is cut first, so completion of the outgoing track
						// cannot start the secondaryPlayer, which is already playing.
						if (supportsNextPlayer) {
							primaryPlayer.setNextMediaPlayer(null);
						}
						savedVolumeLeft = primaryPlayer.leftVolume;
						savedVolumeRight = primaryPlayer.rightVolume;
			
						secondaryPlayer.setVolume(0.0f, 0.0f);
						
						// Steps assume fadeDuration / 50 with integer division. For 800 that is
						// 16, so a step is 1.0 / 16 = 0.0625 at full volume. The half steps use
						// 400 / 50 = 8, giving 0.125.
						float stepLeft = volumeLeft / (fadeDuration / 50);
						float stepRight = volumeRight / (fadeDuration / 50);
						float halfStepLeft = volumeLeft / (fadeDuration * 0.5f / 50.0f);
						float halfStepRight = volumeRight / (fadeDuration * 0.5f / 50.0f);
						
						fadeTimer = new VolumeFadeTimer(this, fadeDuration, halfStepLeft, halfStepRight, stepLeft, stepRight);
						
						this.playing = true;
						secondaryPlayer.start();
						fadeTimer.start();
						
						// After the swap, primaryPlayer holds the incoming track and
						// secondaryPlayer the outgoing one, still fading. cancelFade() resets the
						// secondaryPlayer if it is still playing.
						VolumeTrackingMediaPlayer tmp = secondaryPlayer;
						secondaryPlayer = primaryPlayer;
						primaryPlayer = tmp;
						nextPrepared = false;
						
						// The current track goes back onto the upcoming queue. The previous track
						// becomes the history top, and the former current track plays next.
						upcomingQueue.push(historyQueue.pop());
						
						if (!historyQueue.isEmpty()) {
							try {
								setCurrentTrackId(historyQueue.peek().getId());
							} catch (Exception ignored) {
								setCurrentTrackId(-1);
							}
							listeners.fire(2);
						}
						notifyQueueChanged();
						
						// Looper.loop() keeps this thread running the timer's callbacks.
						if (!ui) {
							Looper.loop();
						}
					} catch (Exception e) {	
						AppUtils.logException(e);
						return false;
					}
					started = true;
				}
			} else {
				started = false;
			}
			return started;
		}
	}
	
	/**
	 * Plays a long crossfade to the next song.
	 */
	private boolean crossfadeLong(int fadeDuration) {
		synchronized (playbackLock) {
			if (fadeTimer != null) {
				fadeTimer.cancel();
			}
			boolean started;
			if (fadeDuration >= 75 && gaplessEnabled && primaryPlayer != null && primaryPlayer.isPlaying() &&
					crossfadeEnabled && !upcomingQueue.isEmpty()) {
				
				// Without a prepared next track, the crossfade either prepares it with blocking
				// prepare() on demand or declines.
				if (!nextPrepared) {
					if (!prepareNextOnDemand) {
						return false;
					}
					if (!prepareNextSync()) {
						return false;
					}
				}
				
				boolean ui;
				if (Looper.myLooper() == Looper.getMainLooper()) {
					ui = true;
				} else {
					ui = false;
				}
				
				if (!ui) {
					Looper.prepare();
				}
				
				try {
					if (supportsNextPlayer) {
						primaryPlayer.setNextMediaPlayer(null);
					}
					savedVolumeLeft = primaryPlayer.leftVolume;
					savedVolumeRight = primaryPlayer.rightVolume;
		
					secondaryPlayer.setVolume(0.0f, 0.0f);
					// Here steps are counted per 200. An 800 fade gives 4 steps of 0.25 at full
					// volume, and half steps of 1.0 / 2 = 0.5.
					float stepLeft = volumeLeft / (fadeDuration / 200);
					float stepRight = volumeRight / (fadeDuration / 200);
					float halfStepLeft = volumeLeft / (fadeDuration * 0.5f / 200.0f);
					float halfStepRight = volumeRight / (fadeDuration * 0.5f / 200.0f);
					
					fadeTimer = new SlowVolumeFadeTimer(this, fadeDuration, halfStepLeft, halfStepRight, stepLeft, stepRight);
					
					this.playing = true;
					secondaryPlayer.start();
					fadeTimer.start();
					
					VolumeTrackingMediaPlayer tmp = secondaryPlayer;
					secondaryPlayer = primaryPlayer;
					primaryPlayer = tmp;
					
					// Moves the incoming track onto the history so that historyQueue.peek()
					// matches the new primaryPlayer.
					dequeueNextSong();
					nextPrepared = false;
					
					if (!historyQueue.isEmpty()) {
						try {
							setCurrentTrackId(historyQueue.peek().getId());
						} catch (Exception ignored) {
							setCurrentTrackId(-1);
						}
						listeners.fire(2);
					}

					if (!ui) {
						Looper.loop();
					}
				} catch (Exception e) {
					AppUtils.logException(e);
					return false;
				}
				started = true;
			} else {
				started = false;
			}
			return started;
		}
	}

	/** Crossfades from the current song into the next song using the configured fade curve. */
	public final boolean crossfadeCustom(int fadeDuration) {
		synchronized (playbackLock) {
			if (fadeTimer != null) {
				fadeTimer.cancel();
			}
			boolean started;
			// This fade checks the playing flag rather than isPlaying(), and repeat-track mode (2)
			// blocks it.
			if (fadeDuration >= 75 && gaplessEnabled && primaryPlayer != null && playing && crossfadeEnabled && repeatMode != 2) {
				
				if (!nextPrepared) {
					if (!prepareNextOnDemand) {
						return false;
					}
					if (!prepareNextSync()) {
						return false;
					}
				}
				
				try {
					if (supportsNextPlayer) {
						primaryPlayer.setNextMediaPlayer(null);
					}
					savedVolumeLeft = primaryPlayer.leftVolume;
					savedVolumeRight = primaryPlayer.rightVolume;
		
					secondaryPlayer.setVolume(0.0f, 0.0f);
					
					float stepLeft = volumeLeft / (fadeDuration / 50);
					float stepRight = volumeRight / (fadeDuration / 50);
					float fadeInLeft;
					float fadeInRight;
					// Fade curve 1 spreads the incoming steps over 60 % of the duration. 800 * 0.6
					// / 50 = 9.6 gives about 0.104 per step at full volume. Other curves use the
					// same 16 steps as the outgoing side.
					if (this.fadeCurve == 1) {
						fadeInLeft = volumeLeft / (fadeDuration * 0.6f / 50.0f);
						fadeInRight = volumeRight / (fadeDuration * 0.6f / 50.0f);
					} else {
						fadeInLeft = volumeLeft / (fadeDuration / 50);
						fadeInRight = volumeRight / (fadeDuration / 50);
					}
					fadeTimer = new CrossfadeTimer(this, fadeDuration, fadeInLeft, fadeInRight, stepLeft, stepRight);

					secondaryPlayer.start(); 
					fadeTimer.start();
					
					this.playing = true;
					
					VolumeTrackingMediaPlayer tmp = secondaryPlayer;
					secondaryPlayer = primaryPlayer;
					primaryPlayer = tmp;
					
					dequeueNextSong();
					this.nextPrepared = false;
					
					if (!historyQueue.isEmpty()) {
						try {
							setCurrentTrackId(historyQueue.peek().getId());
						} catch (Exception ignored) {
							setCurrentTrackId(-1);
						}
						listeners.fire(2);
					}
				} catch (Exception e) {
					AppUtils.logException(e);
					return false;
				}
				started = true;
			} else {
				started = false;
			}
			return started;
		}
	}
	
	/**
	 * Enables or disables crossfading.
	 * 
	 * @param enable switch to enable or disable crossfading.
	 */
	public final void setCrossfade(boolean enable) {
		synchronized (playbackLock) {
			if (this.crossfadeEnabled && !enable) {
				this.cancelFade();
			}
			this.crossfadeEnabled = enable;
			
			if (enable && !nextPrepared) {
				// Crossfade needs secondaryPlayer to be prepared for quick execution
				prepareNextAsync();
			}
		}
	}
	
	/** Stores the current order in shuffledOrder and shuffles the remaining tracks into the upcoming queue. */
	private boolean reshuffleQueue() {
		synchronized (playbackLock) {
			if (upcomingQueue.isEmpty() && historyQueue.isEmpty()) {
				return false;
			}
			// store unshuffled order
			this.shuffledOrder = new TrackStack();
			for (int i = 0; i < historyQueue.count; i++) {
				shuffledOrder.pushAndReturn(historyQueue.elementAt(i));
			}
			for (int i = upcomingQueue.count - 1; i >= 0; i--) {
				shuffledOrder.pushAndReturn(upcomingQueue.elementAt(i));
			}
			
			// Only the current track stays in the history. Every other track, played or not, is
			// shuffled into the upcoming queue, and the old history stack becomes that queue.
			Identifiable current = null;
			if (!historyQueue.isEmpty()) {
				current = historyQueue.pop();
			}
			while (!upcomingQueue.isEmpty()) {
				historyQueue.pushAndReturn(upcomingQueue.pop());
			}
			
			Collections.shuffle(historyQueue);
			
			this.upcomingQueue = historyQueue;
			
			this.historyQueue = new TrackStack();
			if (current != null) {
				historyQueue.pushAndReturn(current);
			}
			
			notifyQueueChanged();
			return true;
		}
	}

	/** Restores the queue order stored in shuffledOrder, keeping the current song. */
	private boolean restoreUnshuffledQueue() {
		boolean restored = false;
		synchronized (playbackLock) {
			// Restoring needs shuffledOrder to hold exactly the tracks of both queues.
			if (this.shuffledOrder != null && shuffledOrder.size() == historyQueue.count + upcomingQueue.count && !historyQueue.isEmpty()) {
				final TrackStack historyStack = new TrackStack();
				int currentIndex = shuffledOrder.indexOf(historyQueue.peek());
				if (currentIndex == -1) {
					notifyQueueError();
				} else {
					// Entries up to and including the current one form the new history, with the
					// current track on top. The rest is reversed so the next unshuffled track is
					// on top. [A, B, C, D, E] with C current gives history [A, B, C] and upcoming
					// [E, D], with D next.
					while (currentIndex >= 0) {
						historyStack.pushAndReturn(shuffledOrder.removeAt(0));
						currentIndex--;
					}
					Collections.reverse(this.shuffledOrder);
					
					this.historyQueue = historyStack;
					this.upcomingQueue = shuffledOrder;
					
					notifyQueueChanged();
					restored = true;
				}
			}
			return restored;
		}
	}
	
	private void notifyQueueError() {
		listeners.fire(7);
	}
	
	public final int getRemainingTime() {
		return getDuration() - getPosition();
	}
	
	public final boolean seekForward() {
		synchronized (playbackLock) {
			int pos = getPosition();
			final int total = getDuration();
			// Seeks forward only when more than 3000 remain after the jump. At 58000 of 60000
			// nothing happens.
			if (pos + 3000 < total && total > 3000) {	
				pos += 3000;
				return seekTo(pos);
			}
			return false;
		}
	}
	
	public final boolean seekBackward() {
		boolean seek = false;
		synchronized (playbackLock) {
			final int pos = getPosition();
			if (getDuration() > 3000) {
				// Within the first 3000 the seek lands on 0.
				if (pos - 3000 > 0) {
					seek = seekTo(pos - 3000);
				} else {
					seek = seekTo(0);
				}
			}
			return seek;
		}
	}
	
	public final void releaseEffects() {
		try {
			if (bassBoost != null) {
				try {
					bassBoost.release();
				} catch (Exception ignored) {}
			}
			bassBoost = null;
			releaseVirtualizer();
			releaseEqualizer();
			if (isKitKatOrLater) {
				releaseLoudnessEnhancer();
			}
		} catch (Throwable ignored) {}
	}

	/**
	 * Sets whether the queue should be shuffled or not and fires
	 * the shuffle mode changed event if the mode changed.
	 */
	@UiThread
	public final void setShuffleMode(int shuffle) {
		boolean fireEvent = true;
		
		// Calls from other threads than the main thread are ignored and fire no event.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			synchronized (playbackLock) {
				if (shuffleMode != shuffle) {
					// A chained next player follows the old order, so it is dropped before
					// reordering.
					clearNextPlayer();
					if (historyQueue.isEmpty() && upcomingQueue.isEmpty()) {
						shuffleMode = shuffle;
					} else {
						if (shuffle == 1) {
							reshuffleQueue();
						} else {
							restoreUnshuffledQueue();
						}
						shuffleMode = shuffle;
						// After shuffle is turned on with on-demand preparation, the next track is
						// left unprepared.
						if ((shuffle != 1 || !prepareNextOnDemand) && this.gaplessEnabled) {
							prepareNextAsync();
						}
					}
				} else {
					fireEvent = false;
				}
			}
			if (fireEvent) {
				listeners.fire(12);
			}
		}
	}

	@Override
	public final void onControlStatusChange(AudioEffect audioEffect, boolean controlGranted) {
		new StringBuilder("onControlStatusChange ").append(audioEffect).append(" controlGranted: ").append(controlGranted);
		
		// Notify listeners when control over the equalizer is lost
		if (equalizer != null && audioEffect == equalizer && !controlGranted) {
			listeners.fire(13);
		}
	}
	
	public final void notifyPlayerUpdate() {
		listeners.fire(18);
	}
}
