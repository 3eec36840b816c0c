/*
 * Base for track lists where several tracks can be selected, adding a bar with close, queue,
 * add-to-playlist and more actions. The static multiSelectShown flag is shared by every subclass
 * instance: while it is set, onActivityCreated inflates the bar into the view's library_root, and
 * hideMultiSelect clears it. Selection state lives in AbstractTrackAdapter's static trackIndex and
 * getIndexCount rather than here. Dialogs receive this fragment as their UpdateListener, and
 * onReady closes the bar when they report back.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivio.bpcommon.adapter.AbstractTrackAdapter;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UpdateListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import lib.collections.primitive.lists.IntArrayList;

public abstract class MultiSelectFragment extends Fragment implements View.OnClickListener, UpdateListener {
	protected View multiSelectBar;
	protected View closeButton;
	protected TextView queueButton;
	protected TextView addToPlaylistButton;
	protected TextView selectedCountView;
	protected View moreButton;

	protected ListView listView;
	public AbstractTrackAdapter adapter;
	public boolean multiSelectEnabled;
	/**
	 * Static, so a bar open in one list is rebuilt by the next MultiSelectFragment whose activity
	 * is created.
	 */
	protected static boolean multiSelectShown = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The multiSelectBar == null check keeps a second bar from being added while one is
		// already attached.
		if (multiSelectShown && getActivity() != null && multiSelectBar == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			multiSelectBar = inflater.inflate(R.layout.listitem_multiselect, null);

			RelativeLayout libraryRoot = (RelativeLayout) getView().findViewById(R.id.library_root);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					AppUtils.dpToPixels(52, getActivity()));

			Typeface tf = TypefaceManager.getRegularTypeface(getActivity());

			closeButton = multiSelectBar.findViewById(R.id.img_multi_close);
			closeButton.setOnClickListener(this);

			moreButton = multiSelectBar.findViewById(R.id.img_multi_more);
			moreButton.setOnClickListener(this);

			selectedCountView = (TextView) multiSelectBar.findViewById(R.id.tv_multi_num);
			selectedCountView.setTypeface(tf);
			if (adapter != null) {
				selectedCountView.setText(String.valueOf(AbstractTrackAdapter.getIndexCount()));
			}
			addToPlaylistButton = (TextView) multiSelectBar.findViewById(R.id.tv_multi_addplaylist);
			addToPlaylistButton.setOnClickListener(this);
			addToPlaylistButton.setTypeface(tf);
			queueButton = (TextView) multiSelectBar.findViewById(R.id.tv_multi_queue);
			queueButton.setOnClickListener(this);
			queueButton.setTypeface(tf);

			libraryRoot.addView(multiSelectBar, rlp);
			// Lollipop and later raise the bar by 24 dp of elevation so it draws above the list.
			if (AppUtils.hasLollipop) {
				multiSelectBar.setTranslationZ(AppUtils.dpToPixels(24, getActivity()));
			}
			multiSelectShown = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference lets a recreated view inflate a fresh bar.
		this.multiSelectBar = null;
	}

	protected abstract void setMultiSelectMode(boolean enabled);

	@Override
	public final void onReady() {
		hideMultiSelect();
	}

	@Override
	public void onClick(View v) {
		// Without an adapter no action can run, so any click just closes the bar.
		if (adapter == null) {
			hideMultiSelect();
			return;
		}

		if (v == closeButton) {
			hideMultiSelect();

		} else if (v == queueButton) {
			List tracks = adapter.getAllTracks();
			// The message reports getIndexCount(), the selection size; the bar closes only when
			// queueing succeeds and otherwise stays open with an error.
			if (MediaUtils.appendTracksToQueue(getActivity(), tracks)) {
				Crouton.showText(getActivity(), AbstractTrackAdapter.getIndexCount()+" tracks queued.", Style.INFO);
				hideMultiSelect();

			} else {
				Crouton.showText(getActivity(), R.string.Error_unknown, Style.ALERT);
			}
		} else if (v == addToPlaylistButton) {
			MediaDialogs.showAddToPlaylistDialog(adapter.getAllTracks(), getActivity(), this);

		} else if (v == moreButton) {
			MediaDialogs.showTrackActionsDialog(adapter.getAllTracks(), getActivity(), this);

		}
	}

	@SuppressLint("NewApi")
	private void hideMultiSelect() {
		if (multiSelectBar != null) {

			RelativeLayout libraryRoot = (RelativeLayout) getView().findViewById(R.id.library_root);
			// On Jelly Bean and later the bar fades to 0 alpha and shrinks to 0.8 height over 200
			// ms before RemoveViewRunnable removes it; earlier versions remove it at once. Until
			// that animation ends multiSelectBar is still set.
			if (AppUtils.hasJellyBean) {
				multiSelectBar.animate()
				.alpha(0.0f).scaleY(0.8f).setDuration(200L)
				.withEndAction(new RemoveViewRunnable(this, libraryRoot)).start();
			} else {
				libraryRoot.removeView(multiSelectBar);
				multiSelectBar = null;
			}
		}
		if (listView != null) {
			final int last = listView.getChildCount();
			for (int i = 0; i < last; i++) {
				listView.getChildAt(i).setBackgroundDrawable(null);
			}
		}

		if (adapter != null) {
			// An empty index list is installed while the adapter redraws, so the redraw sees an
			// empty selection, and is then set to null to drop the selection.
			AbstractTrackAdapter.trackIndex = new IntArrayList();
			adapter.notifyDataSetChanged();
			AbstractTrackAdapter.trackIndex = null;
		}

		listView.invalidate();
		multiSelectShown = false;
	}

}
