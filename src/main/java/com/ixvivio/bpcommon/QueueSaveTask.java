/*
 * Snapshots the controller's queue into Track objects in the background and stores it on the
 * service under queueLock. It then writes the queue, queue index and seek position to the default
 * SharedPreferences, but only where they differ from what is stored. Cancellation is checked
 * between stages, so a cancelled task may replace owner.queue without writing preferences.
 */
package com.ixvivio.bpcommon;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;

import java.util.ArrayList;
import java.util.List;

public final class QueueSaveTask extends AsyncTask
{
	final PlaybackService owner;
	
	public QueueSaveTask(final PlaybackService service){
		this.owner = service;
	}
	@Override
	protected final Object doInBackground(Object... params) {
		return buildQueue();
	}
	
	private Void buildQueue(){
		final PlaybackController controller = PlaybackController.getInstance();
		final ArrayList<Track> store = new ArrayList<Track>(controller.getQueueSize());

		// Outside shuffle mode 1, history ids come in order, followed by upcoming ids read from
		// the end of their array. For example, history [4,7] and upcoming [9,2] give 4,7,2,9. In
		// shuffle mode, the shuffled ids are taken in array order.
		if(controller.shuffleMode != 1){
			final int[] upcomingQueue = controller.getUpcomingIds();
			final int[] historyQueue = controller.getHistoryIds();
			Track t = null;

			// Add history-queue
			for(int trackId : historyQueue){
				// Ids that no longer resolve to a track are dropped, so store can be shorter than
				// the queue size.
				t = MediaUtils.getTrackById(trackId, owner);
				if(t != null)
					store.add(t);
			}

			if(isCancelled())
				return null;

			// Add upcoming queue
			for(int i = upcomingQueue.length-1;i>=0;i--){
				t = MediaUtils.getTrackById(upcomingQueue[i], owner);
				if(t != null)
					store.add(t);
			}

		} else{ // Shuffle enabled

			final int[] upcomingQueue = controller.getShuffledIds();

			if(isCancelled())
				return null;

			Track t = null;

			for(int i = 0; i<upcomingQueue.length;i++){
				t = MediaUtils.getTrackById(upcomingQueue[i], owner);
				if(t != null)
					store.add(t);
			}
		}
		// changed starts true and is cleared only when the old queue has the same size and every
		// id matches in order. A null queue, a size difference or two empty lists leave it true.
		boolean changed = true;
		synchronized (PlaybackService.queueLock) {
			List<Track> queue = owner.queue;
			if(queue != null && queue.size() == store.size()){
				int s = queue.size();
				for(int i=0;i<s;i++){
					if(queue.get(i).id != store.get(i).id){
						changed = true;
						break;
					}
					changed = false;
				}
			}
			// The new list replaces the service queue even when unchanged, inside the same lock
			// that guards the comparison.
			owner.queue = store;
		}
		if(isCancelled())
			return null;
		
		boolean saveBundle = false;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner);
		final SharedPreferences.Editor preferenceEditor = prefs.edit();
		
		if(changed){
			saveBundle = true;
			PlaybackService.saveQueue(store, preferenceEditor);
		}
		final int newPos =  controller.getQueueIndex();
		// Index and seek are compared with the stored values (default 0), so apply() runs only
		// when at least one entry differs.
		if(prefs.getInt("queue_position", 0) != newPos){
			saveBundle = true;
			preferenceEditor.putInt("queue_position", newPos);
		}
		final int seekValue = controller.getPosition();
		if(seekValue != prefs.getInt("com.ixvivio.syncspeakr.saved_seek", 0)){
			saveBundle = true;
			preferenceEditor.putInt("com.ixvivio.syncspeakr.saved_seek", seekValue);
		}
		if(saveBundle)
			preferenceEditor.apply();
		return null;
	}
}
