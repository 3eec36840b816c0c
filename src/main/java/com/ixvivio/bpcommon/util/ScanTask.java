/*
 * Scans the primary external storage and then the secondary storage, or all of /storage/ when no
 * secondary is found, recursing through readable folders. Each audio file that passes the owner's
 * filter is looked up in MediaStore. Files with no row there go to the owner's scanner connection
 * and are counted in owner.pendingScans. Once the walk ends, run waits on the owner monitor for
 * that count to fall, then posts a ScanProgressNotifier to the owner's handler. Clearing running
 * stops the walk before the next folder or file.
 */
package com.ixvivio.bpcommon.util;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public final class ScanTask implements Runnable {
	final MediaScanHelper owner;

    public boolean running;

	private ScanTask(MediaScanHelper scanHelper) {
		owner = scanHelper;
		running = true;
	}

	public ScanTask(MediaScanHelper scanHelper, byte ignored) {
		this(scanHelper);
	}

	@Override
	public final void run() {
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			if (sdCard != null && sdCard.exists() && sdCard.canRead()) {
				
				// Gives the scanner connection up to 250 ms, then 350 ms more, to connect. If it
				// is still not connected, no folder is scanned, but the finally block still posts
				// the notifier.
				if (!owner.connection.isConnected()) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
					}
				}
				if (!owner.connection.isConnected()) {
					try {
						Thread.sleep(350);
					} catch (InterruptedException e) {
					}
				}
				
				if (owner.connection.isConnected()) {
					scanDirectory(sdCard);

					File extSdCard = SdCardUtil.getSecondaryStorage();
					
					new StringBuilder("Found SD-Card FIle ").append(extSdCard == null ? "null" : extSdCard.getAbsolutePath());
					if (extSdCard != null) {
						scanDirectory(extSdCard);
					}
					else {
						// scan secondary storages
						scanDirectory(new File("/storage/"));
					}
					// The scanner answers each file later on its own thread: the finish waits for
					// every answer, as long as one comes at least every 5 s.
					synchronized (owner) {
						// Any wait that leaves the count unchanged ends the loop. For example, 3
						// pending drops to 1, so it waits again; if 1 still remains after 5 s, it
						// gives up.
						for (int left = owner.pendingScans; left > 0; left = owner.pendingScans) {
							owner.wait(5000);
							if (owner.pendingScans == left)
								break;
						}
					}

					new StringBuilder("Scan finished! New files ").append(owner.fileCount);
				}

			}
		} catch (Exception e) {
		}
		
		finally {
			// Runs even after a failure, so the callback always gets onScanFinished.
			if (owner.callback != null) {
				owner.handler.post(new ScanProgressNotifier(this));
			}
		}
	}

	private void scanDirectory(File directory) {
		if (directory != null && directory.exists() && directory.canRead()
				&& directory.isDirectory()) {
			boolean existsInDb = false;
			new StringBuilder("Checking: ").append(directory.getName());
			if (running) {
				// look for audio files
				File[] audioFiles = directory.listFiles(MediaScanHelper.AUDIO_FILTER);
				if (audioFiles != null) {
					for (int i = 0; i < audioFiles.length; i++) {
						if (!running)
							return;
						File audioFile = audioFiles[i];
						if (audioFile == null) {
							continue;
						}
						try {
							if (!audioFile.canRead()) {
								continue;
							} else if (audioFile.isDirectory()) {
								continue;
							}
							if (audioFile == null || !audioFile.canRead()) {
								continue;
							}
							existsInDb = false;
							try {
								String audioPath = audioFile.getAbsolutePath();

								// escape single quotes for the query
								if (audioPath.contains("'")) {
									// Doubles quotes for the SQL literal: Don't.mp3 becomes
									// Don''t.mp3, so the quote cannot end the string early.
									audioPath = audioPath.replaceAll("'", "''");
								}
								String where = MediaStore.Audio.Media.DATA + " = '"
										+ audioPath + "'";
								String[] projection = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
								Cursor cursor = owner.context.getContentResolver()
										.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
								// If the query fails or returns null, the exception is swallowed
								// and existsInDb stays false, so the file is sent to the scanner
								// anyway.
								if (cursor.getCount() > 0) {
									existsInDb = true;
								}
								cursor.close();

							} catch (Exception e) {
							}

							if (!existsInDb) {
								new StringBuilder("Started scanning: ").append(audioFile.getName());
								owner.connection.scanFile(audioFile.getAbsolutePath(),
										null);
								// Counted under the owner lock, the same monitor that run's wait
								// loop reads the count under.
								synchronized (owner) {
									owner.pendingScans++;
								}
							}

						} catch (Exception e) {
						}
					}
				}
				// go through directories
				File[] folders = directory.listFiles();
				if (folders != null) {
					for (int i = 0; i < folders.length; i++) {
						File folderFile = folders[i];
						// This listing also returns the audio files handled above; only readable
						// directories are descended into.
						if (!folderFile.isDirectory()) {
							continue;
						} else if (!folderFile.canRead()) {
							continue;
						}
						try {
							scanDirectory(folderFile);
						} catch (StackOverflowError soe) {
							// Stop looping too deep
						} catch (Exception ex) {
							AppUtils.logException(ex);
						}
					}
				}
			}
		}
	}
}
