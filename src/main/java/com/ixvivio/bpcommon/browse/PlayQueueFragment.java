/*
 * Base fragment for the play queue screen. A DragSortListView shows the queue through a
 * DragSongAdapter whose selectedPosition marks the current track; rows above it are history and
 * rows below are upcoming. LoadQueueTask reloads the queue on resume and whenever
 * PlaybackController reports state 5 or 8, because the fragment listens only between onResume and
 * onPause. Drags, removals and taps call PlaybackController first and change the adapter only when
 * the call succeeds. The overflow menu is built here but handled by QueueMenuListener, and the
 * quick switches keep crossfade dependent on gapless playback.
 */
package com.ixvivio.bpcommon.browse;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.bpcommon.activity.BaseNowPlayingActivity;
import com.ixvivio.bpcommon.activity.NowPlayingBaseActivity;
import com.ixvivio.bpcommon.adapter.DragSongAdapter;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaDialogs;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public abstract class PlayQueueFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, 
AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, PlayerStateListener, DropListener, RemoveListener {

	/**
	 * selectedPosition in this adapter is the current track's row; every edit below keeps it in
	 * step with the rows.
	 */
	public DragSongAdapter queueAdapter;
	public DragSortListView listView;
	public TextView shuffleView;
	public TextView saveView;
	/**
	 * Set on resume or from the menu; LoadQueueTask jumps to the current track once and then
	 * clears it.
	 */
	protected boolean scrollToCurrent;
	/**
	 * Last started LoadQueueTask, cancelled before a new one is started.
	 */
	protected AsyncTask loadTask;
	public SharedPreferences preferences;
	/**
	 * When true, picking another track returns the host's pager to page 0.
	 */
	protected boolean slideBack;
	/**
	 * When true, each finished load smooth-scrolls to the current track.
	 */
	protected boolean autoScroll;

	@Nullable
	protected View moreButton;
	
	protected CompoundButton crossfadeSwitch;
	protected CompoundButton gaplessSwitch;	

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(v == shuffleView){
			PlaybackController.getInstance().shuffleUpcoming(true);
		} else if(v == saveView){
			// With a null adapter Save does nothing; an empty queue shows an error instead of the
			// playlist dialog.
			if(queueAdapter !=  null){
				if(queueAdapter.isEmpty())  {
					Crouton.cancelAllCroutons();
					Crouton.makeText(getActivity(), R.string.Error_unknown, Style.ALERT).show();
				} else {
					MediaDialogs.showAddToPlaylistDialog(queueAdapter.songs, getActivity(), null);	
				}
			}
		} else if(v == moreButton){
			if(moreButton != null){
				// The popup is built only when AppUtils.hasIceCreamSandwich is set;
				// onActivityCreated hides the button otherwise.
				if(AppUtils.hasIceCreamSandwich) {
					PopupMenu popupMenu = new PopupMenu(getActivity(), v);
					Menu menu = popupMenu.getMenu();
					// When AppUtils.isEnabled is set, this item and the next three are not added
					// and stay null, which QueueMenuListener checks; the last four items are
					// always added.
					MenuItem miReduced = AppUtils.isEnabled ? null : menu.add(R.string.reduced_width);
					if(miReduced != null){
						miReduced.setCheckable(true);
						miReduced.setChecked(UiPreferences.isReduceQueueWidth(getActivity()));
					}
					MenuItem miSlide = AppUtils.isEnabled ? null : menu.add(R.string.auto_slide_back);
					if(miSlide != null){
						miSlide.setCheckable(true);
						miSlide.setChecked(preferences.getBoolean("queue_slide_back", false));
					}
					MenuItem miScreen = AppUtils.isEnabled ? null : menu.add(R.string.screen_always_on);
					if(miScreen != null){
						miScreen.setCheckable(true);
						miScreen.setChecked(UiPreferences.isScreenAlwaysOn(getActivity()));
					}
					MenuItem miAutoScroll = AppUtils.isEnabled ? null : menu.add(R.string.auto_scroll);
					if(miAutoScroll != null){
						miAutoScroll.setCheckable(true);
						miAutoScroll.setChecked(preferences.getBoolean("queue_auto_scroll", false));
					}
					final MenuItem miQuickToggles = menu.add(R.string.quick_toggles);
					miQuickToggles.setCheckable(true);
					miQuickToggles.setChecked(PlayerSettings.isGaplessCrossfadeRow(getActivity()));
					final MenuItem miScrollToCurrent = menu.add(R.string.go_to_current_track);
					final MenuItem miClear = menu.add(R.string.clear_queue);
					final MenuItem miRemoveDuplicates = menu.add(R.string.remove_duplicates);

					// Items are passed in the order of the QueueMenuListener constructor's
					// parameters, which differs from the order they were added.
					popupMenu.setOnMenuItemClickListener(new QueueMenuListener(
						this, miReduced, miSlide, miAutoScroll, miClear,
						miScreen, miScrollToCurrent,
						miRemoveDuplicates, miQuickToggles
					));
					
					popupMenu.show();
				}
			}
		}
	}
	
	public final void updateSwitchState() {
		boolean gapless = PlayerSettings.isGaplessPlayback(getActivity());
		Typeface tf = TypefaceManager.getBoldTypeface(getActivity());
		
		if(crossfadeSwitch == null){
			crossfadeSwitch = (CompoundButton) getView().findViewById(R.id.switch_playqueue_crossfade);
			// The listener is removed while the stored state is applied, so this setChecked does
			// not reach onCheckedChanged and write the settings again.
			crossfadeSwitch.setOnCheckedChangeListener(null);
			// Crossfade shows as on only when gapless is also on, the same rule onCheckedChanged
			// enforces.
			crossfadeSwitch.setChecked(gapless && PlayerSettings.isCrossfadingEnabled(getActivity()));
			crossfadeSwitch.setOnCheckedChangeListener(this);
			crossfadeSwitch.setTypeface(tf);
		}
		
		if(gaplessSwitch == null){
			gaplessSwitch = (CompoundButton) getView().findViewById(R.id.switch_playqueue_gapless);
			gaplessSwitch.setOnCheckedChangeListener(null);
			gaplessSwitch.setChecked(gapless);
			gaplessSwitch.setOnCheckedChangeListener(this);
			gaplessSwitch.setTypeface(tf);
		}
		
		final int density = getActivity().getResources().getDisplayMetrics().densityDpi;
		// Reduced width on a non-tablet takes priority. Otherwise densities above DENSITY_HIGH get
		// size 12 and those at or below DENSITY_MEDIUM get 11. Densities in between, including
		// exactly high, keep the layout's sizes.
		if(UiPreferences.isReduceQueueWidth(getActivity()) && !UiPreferences.isTablet(getActivity())){
			gaplessSwitch.setTextSize(11f);
			crossfadeSwitch.setTextSize(11f);
			shuffleView.setTextSize(14f);
			saveView.setTextSize(14f);
		} else if(density > DisplayMetrics.DENSITY_HIGH){
			gaplessSwitch.setTextSize(12f);
			crossfadeSwitch.setTextSize(12f);
		} else if(density <= DisplayMetrics.DENSITY_MEDIUM){
			gaplessSwitch.setTextSize(11f);
			crossfadeSwitch.setTextSize(11f);
		}		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected final void loadQueue() {
		// Cancelling first means only the newest snapshot is applied, because a cancelled
		// AsyncTask skips onPostExecute.
		if(loadTask != null) loadTask.cancel(false);
		if(AppUtils.hasIceCreamSandwich)
			loadTask = new LoadQueueTask(this).executeOnExecutor(AppUtils.threadPool, (Void) null);
		else 
			loadTask = new LoadQueueTask(this).execute((Void) null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_queue, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moreButton = getView().findViewById(R.id.img_queue_more);
		if(moreButton != null){
			// Hidden here because onClick builds no menu without Ice Cream Sandwich support.
			if(!AppUtils.hasIceCreamSandwich) moreButton.setVisibility(View.GONE);
			else moreButton.setOnClickListener(this);
		}
	}
	
	@Override
	public void onPause() {
		// Paired with addListener in onResume, so state changes arrive only while the fragment is
		// resumed.
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
	
	@Override
	public final void onPlayerStateChanged(int reason) {
		// Reasons 5 and 8 both reload the queue; any other reason is ignored.
		switch(reason){
		case 5:
			loadQueue();
			break;
		case 8:
			loadQueue();
			break;
		};
	}
	
	@Override
	public final void drop(int from, int to) {
		// Dropping a row on its own place changes nothing.
		if (from != to) {
			try {
				// Cases depend on where the drag starts and ends relative to selectedPosition S,
				// and a row moves only if the controller call returns true. Here the current track
				// itself moves by to - from places; for example, S=3 dragged to 5 calls
				// shiftQueue(2), and S becomes 5.
				if(from == queueAdapter.selectedPosition){
					if(PlaybackController.getInstance().shiftQueue(to - from))
					{
						queueAdapter.selectedPosition = to;
						queueAdapter.moveSong(from, to);
					}
				} else if(from < queueAdapter.selectedPosition && to < queueAdapter.selectedPosition){
					if(PlaybackController.getInstance().moveHistoryEntry(from, to))
					{
						queueAdapter.moveSong(from, to);
					}
				} else if(from > queueAdapter.selectedPosition && to > queueAdapter.selectedPosition){
					// Both ends are upcoming, so indexes are made relative to the first row after
					// S; for example, S=3 and a drag from 6 to 4 calls moveUpcomingEntry(2, 0).
					if(PlaybackController.getInstance().moveUpcomingEntry(from - 1 - queueAdapter.selectedPosition, to - 1 - queueAdapter.selectedPosition))
					{
						queueAdapter.moveSong(from, to);
					}
				} else if(from < queueAdapter.selectedPosition && to >= queueAdapter.selectedPosition){
					if(PlaybackController.getInstance().moveFromHistory(from, to - queueAdapter.selectedPosition)){
						queueAdapter.selectedPosition--;
						queueAdapter.moveSong(from, to);
					}
				} else if(from > queueAdapter.selectedPosition && to <= queueAdapter.selectedPosition){
					if(PlaybackController.getInstance().moveFromUpcoming(from - queueAdapter.selectedPosition, to)){
						queueAdapter.selectedPosition++;
						queueAdapter.moveSong(from, to);
					}
				}
			} catch (Exception e) {
				// Any exception is logged rather than thrown out of the drag callback.
				AppUtils.logException(e);
			}
		}
	}
	
	@Override
	public final void remove(int which) {
		Track toRemove = queueAdapter.getSong(which);
		if(toRemove != null){
			// Removing the current track when it is the last row and repeatMode is 0 removes
			// nothing; only notifyDataSetChanged runs, so the row stays. Otherwise the controller
			// drops the track, playNext moves on, and the row is removed.
			if(which == queueAdapter.selectedPosition){
				if(queueAdapter.getCount() - 1 == queueAdapter.selectedPosition && PlaybackController.getInstance().repeatMode == 0){
					queueAdapter.notifyDataSetChanged();
				} else {
					if(PlaybackController.getInstance().removeSong(toRemove)){
						queueAdapter.removeSong(toRemove);
						PlaybackController.getInstance().playNext();
						queueAdapter.notifyDataSetChanged();
					}
				}
			} else if(which < queueAdapter.selectedPosition){
				if(PlaybackController.getInstance().removeSong(toRemove)){
					if(queueAdapter.removeSong(toRemove)) {
						queueAdapter.selectedPosition--;
					}
					queueAdapter.notifyDataSetChanged();
				}
			} else {
				// Upcoming rows go through removeQueuedSong and leave selectedPosition unchanged.
				if(PlaybackController.getInstance().removeQueuedSong(toRemove)){
					queueAdapter.removeSong(toRemove);
					queueAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Requests a single jump to the current track once this reload finishes.
		scrollToCurrent = true;
		loadQueue();
		
		PlaybackController.getInstance().addListener(this);
		
		super.onResume();
	}

	/** Function from the OnItemClickListener, plays the tapped track **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The list counts header views in position, so they are subtracted to get the adapter
			// index.
			position -= listView.getHeaderViewsCount();
			if(position != queueAdapter.selectedPosition)
			{
				// For an earlier row this skips back by the difference, e.g. current 5 and tapped
				// 2 calls skipTracks(3); a later row calls skipForward with the positive
				// difference.
				if(position < queueAdapter.selectedPosition){
					if(PlaybackController.getInstance().skipTracks(queueAdapter.selectedPosition - position)){
						// With slideBack on, a successful skip returns page 0 of whichever host
						// pager exists, from either supported activity type.
						if(slideBack){
							if(getActivity() instanceof NowPlayingBaseActivity){
								((NowPlayingBaseActivity)getActivity()).viewPager.selectPage(0);
							} else if(getActivity() instanceof BaseNowPlayingActivity){ 
								FixedViewPager nowPlayingPager = ((BaseNowPlayingActivity)getActivity()).getNowPlayingPager();
								if(nowPlayingPager != null) nowPlayingPager.selectPage(0);
							}
						}
					}
				}
				else if(PlaybackController.getInstance().skipForward(position - queueAdapter.selectedPosition)){
					if(slideBack){
						if(getActivity() instanceof NowPlayingBaseActivity){
							((NowPlayingBaseActivity)getActivity()).viewPager.selectPage(0);
						} else if(getActivity() instanceof BaseNowPlayingActivity){ 
							FixedViewPager nowPlayingPager = ((BaseNowPlayingActivity)getActivity()).getNowPlayingPager();
							if(nowPlayingPager != null) nowPlayingPager.selectPage(0);
						}
					}
				}
			}
			else  if (!PlaybackController.getInstance().playing) {
				// Tapping the current track only starts it when playback is stopped.
				PlaybackController.getInstance().startCurrent();
			} 
		} catch(Throwable e){
			// Any failure is logged and shown as a generic error crouton.
			AppUtils.logException(e);
			Crouton.cancelAllCroutons();
			Crouton.showText(getActivity(), R.string.Error_unknown, Style.ALERT);
		}
	}
	
	/** Function from the OnItemLongClickListener, shows the item menu **/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		position -= listView.getHeaderViewsCount();
		
		MediaItem item = queueAdapter.getSong(position);
		// Returning false leaves the long press unconsumed.
		if(item == null) return false;
		// Only rows whose getMediaType() is 1 get a menu: history and current rows share the track
		// menu, and upcoming rows get the upcoming menu.
		if(item.getMediaType() == 1){
			if(position < queueAdapter.selectedPosition) {
				ItemMenu.showTrackMenu((Track) item, getActivity());
			} else if(position == queueAdapter.selectedPosition) {
				ItemMenu.showTrackMenu((Track) item, getActivity());
			} else {
				ItemMenu.showUpcomingTrackMenu((Track) item, getActivity());
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Crossfade depends on gapless: turning crossfade on also turns gapless on, and turning
		// gapless off also turns crossfade off. The setChecked on the other switch fires this
		// listener once more, but that second pass only repeats a setting already made.
		if(buttonView == crossfadeSwitch){
			PlaybackController.getInstance().setCrossfade(isChecked);
			PlayerSettings.setCrossfadingEnabled(getActivity(), isChecked);
			if(isChecked){
				AppUtils.showCrossfadeWarning(getActivity());
				PlaybackController.getInstance().setGapless(isChecked);
				PlayerSettings.setGaplessPlayback(getActivity(), isChecked);
				gaplessSwitch.setChecked(true);
			}
		} else if(buttonView == gaplessSwitch){
			PlaybackController.getInstance().setGapless(isChecked);
			PlayerSettings.setGaplessPlayback(getActivity(), isChecked);
			if(!isChecked){
				PlaybackController.getInstance().setCrossfade(isChecked);
				PlayerSettings.setCrossfadingEnabled(getActivity(), isChecked);
				crossfadeSwitch.setChecked(false);
			}
		}
	}
	

}
