/*
 * Lets the album dialog be dragged down and dismissed while its list is scrolled to the very top.
 * Scroll callbacks keep atTop and scrollIdle current. onTouch starts a drag on ACTION_DOWN only at
 * scroll offset 0, moves and fades the view on ACTION_MOVE, and on ACTION_UP either dismisses the
 * dialog or animates the view back. touchStartY also serves as the drag flag, where 0 means no
 * drag is active.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvivio.bpcommon.util.AppUtils;

final class SwipeDismissListener implements View.OnTouchListener, AbsListView.OnScrollListener {

	private float dismissThreshold;
	private boolean scrollIdle;
	private View view;
	private boolean atTop;
	private float touchStartY;
	private float lastOffset;

	final BrowseAlbumDialogFragment owner;

	public SwipeDismissListener(BrowseAlbumDialogFragment owner, View view) {
		this.owner = owner;
		
		atTop = owner.listView.getFirstVisiblePosition() == 0;
		scrollIdle = true;
		touchStartY = 0;
		dismissThreshold = 0;
		moved = false;
		lastOffset = 0;
		this.view = view;
		// 60dp in pixels is the dismiss point, and also the distance over which the view fades.
		dismissThreshold = AppUtils.dpToPixels(60, owner.getActivity());
	}

	/**
	 * Set on ACTION_DOWN and cleared by the first move, which decides whether the gesture points
	 * downward.
	 */
	boolean moved;
	private int[] positions;

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {		
		scrollIdle = (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		atTop = firstVisibleItem == 0;
	}

	@SuppressLint("NewApi")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {		
			moved = true;		
			if (atTop && scrollIdle) {				
				int scrollY = 0;
				
				ListView list = owner.listView;
				
				// Cumulative item offsets, used to work out the list's scroll position
				if (positions == null || list.getCount() != positions.length) {
					positions = new int[list.getCount()];
				}
				View firstChild = list.getChildAt(0);
				if (firstChild == null) {
					scrollY = 0;
				} else {
					int firstVisiblePosition = list.getFirstVisiblePosition();			
					if (firstVisiblePosition + 1 < list.getCount()) {
						// positions holds each row's top offset and is filled lazily: the next
						// row's entry is the current row's entry plus the first child's height.
						// Example: with first visible row 0 and a 120 px child, positions[1]
						// becomes 120.
						if (positions[firstVisiblePosition + 1] == 0) {
							positions[firstVisiblePosition + 1] += (positions[firstVisiblePosition] + firstChild.getHeight());
						}
					}			
					// The scroll offset is how far the first child sits above the top plus its
					// cached start. With row 0 at top 0 the offset is 0, so a drag may begin.
					scrollY = -firstChild.getTop() + positions[firstVisiblePosition];
				}						
	
				if (scrollY == 0) {
					touchStartY = event.getY();
					lastOffset = 0;
					return true;
				} else {
					touchStartY = 0;
				}
			} else {
				touchStartY = 0;
			}			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchStartY != 0) {
				float y = event.getY();
				float intendedOffset = y - touchStartY;
	
				if (moved) {
					moved = false;
					// The first move must go down; an upward or zero first step cancels the drag
					// for this gesture.
					if (!(intendedOffset > 0)) {
						touchStartY = 0;
					}
				}
	
				if (touchStartY != 0) {
					// Averaging with the last offset smooths the motion. Example: a last offset of
					// 10 and a new offset of 20 add 15 px.
					float offset = (lastOffset + intendedOffset) / 2;
					view.setTranslationY(view.getTranslationY() + offset);
	
					float diff = view.getTranslationY() / dismissThreshold;
					if (diff > 1)
						diff = 1;
					if (diff < 0)
						diff = 0;
					// Alpha falls from 1.0 with no translation to 0.3 at the threshold and is
					// clamped beyond it; at halfway it is 0.65.
					view.setAlpha(0.7f * (1 - diff) + 0.3f);
	
					touchStartY = y;
					lastOffset = offset;
					return true;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchStartY != 0) {
				if (view.getY() > dismissThreshold) {
					try {
						owner.dismiss();
					} catch (IllegalStateException rr) {
					}
				} else {
					view.animate().translationY(0).setDuration(300).alpha(1).start();
				}
				return true;
			}
		}
		return false;
	}
}
