/*
 * Specializes the shared play-queue fragment for this app's layout. It reads two queue
 * preferences, builds a drag-sort list with its adapter, wires the shuffle and save buttons, and
 * shows or hides the quick-queue row. Everything is assigned to inherited fields before
 * super.onActivityCreated runs last, so the base class finds them already set.
 */
package com.music.app.free.player.genre;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvivio.bpcommon.adapter.DragSongAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.music.app.free.player.R;

public final class PlayQueueFragment extends com.ixvivio.bpcommon.browse.PlayQueueFragment
implements AdapterView.OnItemClickListener, DragSortListView.DropListener, DragSortListView.RemoveListener {
	
	/**
	 * The annotation silences lint's accessibility check on the touch listener set below.
	 */
	@Override
    @SuppressLint("ClickableViewAccessibility")
	public final void onActivityCreated(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		slideBack = preferences.getBoolean("queue_slide_back", false);
		autoScroll = preferences.getBoolean("queue_auto_scroll", false);
		
		listView = (DragSortListView) getView().findViewById(R.id.list_playqueue);
		// One controller serves as both the float view manager and the touch listener, so the
		// list's drag and swipe gestures go through it; drops and removals come back to this
		// fragment.
		DragSortController dragController = new DragSortController(listView);
		dragController.setSortEnabled(true);
		dragController.setRemoveEnabled(true);
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		
		// Create adapter and set it
		queueAdapter = new DragSongAdapter(getActivity());
		// Smooth scrollbar sizing is switched on only where AppUtils.hasKitKat is true.
		listView.setSmoothScrollbarEnabled(AppUtils.hasKitKat);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(queueAdapter);
		
		// "Shuffle"
		Typeface textFont = TypefaceManager.getRegularTypeface(getActivity());
		shuffleView = (TextView) getView().findViewById(R.id.tv_playqueu_shuffle);
		shuffleView.setOnClickListener(this);
		shuffleView.setTypeface(textFont);
		// "Save playqueue"
		saveView = (TextView) getView().findViewById(R.id.tv_playqueue_saveplayqueu);
		saveView.setTypeface(textFont);
		saveView.setOnClickListener(this);
		
		// Hide quickQueue if option not valid
		if(PlayerSettings.isGaplessCrossfadeRow(getActivity())){
			updateSwitchState();
		} else { // hide this option
			getView().findViewById(R.id.layout_quick_queue).setVisibility(View.GONE);
		}
		
		super.onActivityCreated(savedInstanceState);
	}
}
