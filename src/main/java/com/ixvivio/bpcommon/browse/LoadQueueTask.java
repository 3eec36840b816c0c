/*
 * Takes a snapshot of the playback queue and the current track's index from PlaybackController on
 * a background thread. On the UI thread it pushes both into the owning PlayQueueFragment's
 * adapter. It then may post a scroll: a single jump when scrollToCurrent is set, or a smooth
 * scroll on every load when autoScroll is on.
 */
package com.ixvivio.bpcommon.browse;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvivio.bpcommon.adapter.DragSongAdapter;
import com.ixvivio.bpcommon.util.CountedList;
import com.ixvivio.bpcommon.util.PlaybackController;

import java.util.ArrayList;
import java.util.List;

final class LoadQueueTask extends AsyncTask<Void, Void, Void> {
    final PlayQueueFragment owner;
    /**
     * Index of the current track, taken from CountedList.count; the scroll runnables read it.
     */
    int selectionPosition = 0;
    private List songs;

    LoadQueueTask(PlayQueueFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final Void doInBackground(Void... songs) {
        return loadSongs();
    }

    private Void loadSongs(){
        Context context = null;
        try {
            context=owner.getContext();
        } catch(NullPointerException e){
        }
        // Without a context nothing is fetched, so songs stays null and selectionPosition stays 0.
        if(context!=null){

            CountedList countedList = PlaybackController.getInstance().getQueueSnapshot(context);
            this.selectionPosition = countedList.count;
            this.songs = countedList.items;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // Skips the update when the fragment is no longer attached to an activity.
        if(owner.getActivity() != null)
        {
            if(songs == null) songs = new ArrayList(0);
            owner.queueAdapter.selectedPosition = selectionPosition;
            DragSongAdapter adapter = owner.queueAdapter;
            List items = songs;
            adapter.songs = items == null ? new ArrayList(0) : items;
            adapter.notifyDataSetChanged();

            if(owner.scrollToCurrent){
                // Delayed by 50 ms after notifyDataSetChanged; scrollToCurrent is cleared so this
                // jump happens once per request, while the autoScroll branch repeats on each load.
                owner.listView.postDelayed(new ScrollToSelectionRunnable(this), 50);
                owner.scrollToCurrent = false;
            } else if(owner.autoScroll){
                owner.listView.postDelayed(new SmoothScrollRunnable(this), 50);
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Void... values) {
    }

}
