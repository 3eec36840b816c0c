/*
 * Drives the sliding menu list. Setup applies the stored theme, creates the MixedListAdapter,
 * registers with a ViewPagerActivity or DrawerActivity host as its content listener and starts a
 * MenuLoadTask, which fills menuAdapter and scrolls to savedPosition and savedOffset. The menu is
 * rebuilt when request 422 returns OK and when the player reports state 9; both paths cancel the
 * old task first, and a change of theme class also fades the list out and back in. Taps and long
 * presses dispatch on each row's media type and, for entries, on their id.
 */
package com.music.app.free.player.genre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivio.bpcommon.activity.ContentListener;
import com.ixvivio.bpcommon.media.MediaItem;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.theme.ControllerTheme;
import com.ixvivio.bpcommon.theme.ThemePrefs;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.EffectsHelper;
import com.ixvivio.bpcommon.util.NavigationUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.listeners.PlayerStateListener;
import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.AboutActivity;
import com.music.app.free.player.activities.DrawerActivity;
import com.music.app.free.player.activities.NowPlayingActivity;
import com.music.app.free.player.activities.SleepTimerActivity;
import com.music.app.free.player.activities.ViewPagerActivity;
import com.music.app.free.player.adapters.MixedListAdapter;

/** Fragment responsible for listing items in the SlidingMenu */
public final class SlidingMenuFragment extends ListFragment implements AdapterView.OnItemLongClickListener, ContentListener, PlayerStateListener
{
	 // Reference to the adapter for the slidingmenu
	MixedListAdapter menuAdapter;
	/**
	 * The latest MenuLoadTask; it is replaced on each rebuild, and the old one is cancelled before
	 * a new one starts and on destroy.
	 */
	private AsyncTask loadTask;
	private boolean hostsViewPager;
	private boolean hostsDrawer;
	 
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostsViewPager = getActivity() instanceof ViewPagerActivity;
		hostsDrawer = getActivity() instanceof DrawerActivity;
		theme = ThemePrefs.getTheme(getActivity());
		ListView listView = getListView();
		
		listView.setBackgroundDrawable(theme.createBackground(getActivity()));
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(AppUtils.dpToPixels(1,getActivity()));
		menuAdapter = new MixedListAdapter(getActivity(), theme,
				hostsViewPager, hostsDrawer);
		listView.setOnItemLongClickListener(this);
		if(hostsViewPager){
			((ViewPagerActivity) getActivity()).setContentListener(this);
		} else if(hostsDrawer){
			((DrawerActivity) getActivity()).setContentListener(this);
		}
		
		setListAdapter(menuAdapter);
		if (Build.VERSION.SDK_INT >= 14) {
			loadTask = new MenuLoadTask(this).executeOnExecutor(AppUtils.threadPool, new Void[]{null});
		} else {
			loadTask = new MenuLoadTask(this).execute(new Void[]{null});
		}
		if(listView.getVisibility() != View.VISIBLE){
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Read by FadeInRunnable and FadeOutListener when they restyle the list; only
	 * onActivityCreated and a theme class change in onActivityResult assign it.
	 */
	ControllerTheme theme;
	/**
	 * Static, so the scroll spot survives fragment recreation; written on pause and before a
	 * state-9 rebuild, and read by MenuLoadTask.onPostExecute.
	 */
	static int savedPosition = 0;
	static int savedOffset = 0;
	
	@SuppressLint("InflateParams")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		final View view = inflater.inflate(R.layout.listfragment_slidingmenu, null);

		return view;
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		PlaybackController.getInstance().addListener(this);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes or results pass straight to super without reloading.
		if(requestCode == 422 && resultCode == Activity.RESULT_OK){
			if(loadTask != null){
				loadTask.cancel(false);
			}
			if(AppUtils.hasIceCreamSandwich){
				loadTask = new MenuLoadTask(this).executeOnExecutor(AppUtils.threadPool, new Void[]{null});
			} else {
				loadTask = new MenuLoadTask(this).execute(new Void[]{null});
			}
			
			final ListView lv = getListView();
			ControllerTheme newTheme = ThemePrefs.getTheme(getActivity());
			// Only a change of theme class swaps the background; an equal class just restyles the
			// visible rows with the theme already held, and theme is not updated.
			if(newTheme.getClass().equals(theme.getClass())){
				// Change views that are affected by theme only
				try {
					for(int i = 0; i < lv.getChildCount(); i++){
						View itemView = lv.getChildAt(i);
						if(itemView != null){
							itemView.setTag(null);
						}
					}
					if(menuAdapter != null){
						menuAdapter.setTheme(theme);
					}
				} catch(Throwable e){
					AppUtils.logException(e);
				}
			} else { // Update background
				theme = newTheme;
				// Both paths fade the list to 0.13 alpha over 300 ms; the end step then applies
				// the new theme and fades the list back in.
				if (AppUtils.hasJellyBean) {
					lv.animate().setInterpolator(decelerateInterpolator).alpha(0.13f)
					.scaleX(1.0f).scaleY(1.0f).withEndAction(new FadeInRunnable(
							SlidingMenuFragment.this, lv)).setDuration(300L).start();
				} else { // Simple background replacement
					AlphaAnimation anim = new AlphaAnimation(1f, 0.13f);
					anim.setDuration(300);
					anim.setAnimationListener(new FadeOutListener(this, lv));
					getListView().startAnimation(anim);
				}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onPause() {
		try {
        	// The first row's top offset keeps partial scrolling: if row 3 is scrolled 20 px off,
        	// savedPosition is 3 and savedOffset is -20, and setSelectionFromTop(3, -20) restores
        	// it.
        	savedPosition = getListView().getFirstVisiblePosition();
        	View v = getListView().getChildAt(0);
        	savedOffset = (v == null) ? 0 : v.getTop();
		} catch (Throwable e) {
		}
		// Balances the addListener in onResume, so player callbacks arrive only while the fragment
		// is resumed.
		PlaybackController.getInstance().removeListener(this);
		super.onPause();
	}
	
	@Override
	public final void onListItemClick(ListView l, View v, int pos, long id) {
		if(menuAdapter == null) return;
		final MediaItem item = menuAdapter.getItemAt(pos);
		if(item != null){
			// Type 5 rows are MenuEntryItem entries, dispatched on the id that MenuLoadTask gave
			// them.
			if(item.getMediaType() == 5){
				if(item.id==32){
					NavigationUtils.closeActivity(getActivity());
				} else if(item.id==29){ // Open SleepTimer directly
					// The sleep timer opens its own activity and returns before the host dispatch
					// below.
					FragmentActivity f = getActivity();
					Intent activity = new Intent(f, SleepTimerActivity.class);
					f.startActivity(activity);
					return;
				}
				if(getActivity() != null){
					if(getActivity() instanceof ViewPagerActivity){ // Change tab selection
						ViewPagerActivity pagerAct = (ViewPagerActivity) getActivity();
						pagerAct.refreshPage(item.id);
						// Ids 30 and 31 leave the menu open after refreshPage; every other id
						// reveals the content.
						if(item.id != 30
								&& item.id != 31)
							pagerAct.getSlidingMenu().showContent();
					} else if(getActivity() instanceof DrawerActivity){ // Change tab selection
						DrawerActivity pagerAct = (DrawerActivity) getActivity();
						pagerAct.refreshPage(item.id);
						if(item.id != 30
								&& item.id != 31)
							pagerAct.getSlidingMenu().showContent();
					} else { // Check selection
						// Without a pager or drawer host, ids map to actions here; 17, 25 and 19
						// go through showNowPlayingSection, which does nothing unless the host is
						// a NowPlayingActivity.
						if(item.id == 30) {
							Navigator.openSettings(getActivity());
						} else if(item.id == 17){
							showNowPlayingSection(17);
						} else if(item.id == 25){
							showNowPlayingSection(25);
						} else if(item.id == 19){
							if(EffectsHelper.isStockEqualizer(getActivity())){
								EffectsHelper.openEqualizerPanel(getActivity());
							} else showNowPlayingSection(19);
						} else if(item.id == 22){
							Navigator.openSearch(getActivity());
						} else if(item.id == 23){
							// show the content of the NowPlayingActivity
							((NowPlayingActivity)getActivity()).getSlidingMenu().showContent();
						}
					}
				}
			} else if(item.getMediaType() == 1){
				// Queue the tracks of the pressed track's section and start playback
				PlaybackController pbc = PlaybackController.getInstance();
				// Tapping a track queues the whole run of tracks around it, up to 200, and starts
				// playback; shuffle is forced to 0 while queuing and is restored afterwards.
				pbc.clearQueues();
				int shuffle = pbc.shuffleMode;
				pbc.setShuffleMode(0);
				// Walk back to find the run's first track: with a divider at 10 and tracks at 11
				// to 13, tapping 12 leaves p at 10 and track_pos at 11.
				int p = pos;
				int track_pos = pos;
				
				// Go to first track listed
				while(p > 0){
					MediaItem prev = menuAdapter.getItemAt(p);
					if(prev.getMediaType() == 1){
						track_pos = p;
						p--;						
					} else break;
				}
				// p is the position before the first item that gets queued
				if(p <= 0) p = track_pos;
				
				// If the walk reached index 0, queuing restarts from track_pos. The forward loop
				// queues the item after p each time: in the example it queues 11, 12 and 13, and
				// counts 11 and 12 in tracks_before, so 2 is passed to skipQueued.
				int count = 0;
				int tracks_before = 0;
				while(p < menuAdapter.getCount() && count < 200){
					MediaItem mediaItem = menuAdapter.getItemAt(p+1);
					if(mediaItem.getMediaType() == 1){
						pbc.insertAtQueueHead((Track)mediaItem);
						if(p < pos) tracks_before++;
						p++;
						count++;
					} else {
						break;
					}
				}
				pbc.skipQueued(tracks_before);
				pbc.startCurrent();
				pbc.setShuffleMode(shuffle);
				AppUtils.notifyMusicPlayed(getActivity());
			} else if(item.getMediaType() == 8){
				Navigator.openPlaylist((Playlist)item,
						getActivity());
			} else if(item.getMediaType() == 4){
				 // don't respond to divider
			} else if(item.getMediaType() == 6){
				if(getActivity() != null){
					startActivity(
							new Intent(getActivity(), AboutActivity.class));
				}
			}
		}
	}
	
	/**
	 * Acts only when the host is a NowPlayingActivity; other hosts ignore the request.
	 */
	private void showNowPlayingSection(int itemId){
		if(getActivity() instanceof NowPlayingActivity){
			((NowPlayingActivity)getActivity())
				.refreshPage(itemId);
		}
	}

	@Override
	public final void onDestroy() {
		// Clearing the content listener keeps the host from calling back into a destroyed
		// fragment.
		if(getActivity() instanceof ViewPagerActivity){
			((ViewPagerActivity)getActivity()).setContentListener(null);
		} else if(getActivity() instanceof DrawerActivity){
			((DrawerActivity)getActivity()).setContentListener(null);
		}
		if(loadTask != null){
			// cancel(true) also interrupts a running background thread, unlike the cancel(false)
			// calls elsewhere.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> l, View v, int pos, long id) {
		// Returning true consumes the press only for tracks and playlists, which get the item
		// menu; dividers, entries and the logo return false.
		if(menuAdapter == null) return false;
		final MediaItem item = menuAdapter.getItemAt(pos);
		if(item == null){
			return false;
		} else if(item.getMediaType() == 1){
			ItemMenu.showMenu((Track) item, getActivity());
			return true;
		} else if(item.getMediaType() == 8){
			ItemMenu.showMenu((Playlist) item, getActivity());
			return true;
		} else if(item.getMediaType() == 4){
			 // don't respond to divider
		}
		return false;
	}

	@Override
	public final void onItemSelected(int id) {
		// Content-listener callback from the host; ids 22 and 30 leave the menu unchanged, and any
		// other id redraws its rows.
		if(id == 22 || id == 30){
			return;
		} else {
			if(menuAdapter != null){
				menuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public final void onPlayerStateChanged(int state) {
		// On state 9 the scroll spot is saved before the new task starts, so its onPostExecute
		// puts the rebuilt list back where it was.
		if(state == 9){
			if(loadTask != null){
				loadTask.cancel(false);
			}
			try {
				savedPosition = getListView().getFirstVisiblePosition();
				View v = getListView().getChildAt(0);
				savedOffset = (v == null) ? 0 : v.getTop();
			} catch (Throwable e) {
			}
			if(AppUtils.hasIceCreamSandwich){
				loadTask = new MenuLoadTask(this).executeOnExecutor(AppUtils.threadPool, new Void[]{null});
			} else {
				loadTask = new MenuLoadTask(this).execute(new Void[]{null});
			}
		}
	}
	
	final static Interpolator decelerateInterpolator = new DecelerateInterpolator();
}
