/*
 * Builds the sliding menu's rows off the main thread and installs them in the fragment's adapter.
 * doInBackground only calls buildMenu, which fills the menuItems field and returns null.
 * onPostExecute then reads that field, swaps it into the adapter and restores the scroll position
 * the fragment saved in its static fields. Rows come in a fixed order: the navigation divider and
 * entries, then optional playlist, most-played and favorite sections each under its own divider,
 * then the logo row.
 */
package com.music.app.free.player.genre;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.storage.MostPlayedDatabase;
import com.ixvivio.bpcommon.media.Playlist;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.music.app.free.player.R;
import com.music.app.free.player.adapters.MixedListAdapter;

import java.util.ArrayList;
import java.util.List;

final class MenuLoadTask extends AsyncTask {
	final SlidingMenuFragment fragment;
	/**
	 * Written on the background thread by buildMenu and read by onPostExecute; stays null if
	 * building fails before the list is created.
	 */
	List menuItems;
	
	MenuLoadTask(SlidingMenuFragment frag) {
		fragment = frag;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return buildMenu();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// A detached fragment or a cancelled task leaves the adapter untouched.
		if(fragment.getActivity() == null || isCancelled()) return;
		try {
			MixedListAdapter adapter = fragment.menuAdapter;
			// A partial list is installed as is: if, say, the favorites step throws, the rows
			// added before it are shown without the logo.
			adapter.items = menuItems == null ? new ArrayList(0) : menuItems;
			adapter.notifyDataSetChanged();
			fragment.getListView().setSelectionFromTop(
					SlidingMenuFragment.savedPosition,
					SlidingMenuFragment.savedOffset);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private Void buildMenu() {
		try {
			if(fragment.getActivity() == null || fragment.isDetached() || isCancelled() || fragment.getActivity() == null){
				this.cancel(false); return null;
			}
			
			// 12 is only the starting capacity; the list grows as sections are added.
			menuItems = new ArrayList(12);
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			
			menuItems.add(new MenuDividerItem(fragment.getString(R.string.Navigation_uppercase)));
			menuItems.add(new MenuEntryItem(fragment.getString(R.string.Now_Playing),23));
			menuItems.add(new MenuEntryItem(fragment.getString(R.string.Library),17));
			menuItems.add(new MenuEntryItem(fragment.getString(R.string.Playlists),25));
			
			// Equalizer
			menuItems.add(new MenuEntryItem(fragment.getString(R.string.Equalizer),19));
			if(UiPreferences.isSearchButtonInSlidingMenu(fragment.getActivity())){
				menuItems.add(new MenuEntryItem(fragment.getString(R.string.Search),22));
			}
			menuItems.add(new MenuEntryItem(fragment.getString(R.string.Settings),30));
			// Sleep timer
            if(prefs.getBoolean("show_sleep_timer", false)){
            	menuItems.add(new MenuEntryItem(fragment.getString(R.string.Sleep_timer),29));
            }
			if(prefs.getBoolean("show_exit_button", false)){
				menuItems.add(new MenuEntryItem(fragment.getString(R.string.exit),32));
			}
			// Cancellation is checked between sections, so a superseded rebuild stops before the
			// next section's reads.
			if(isCancelled()) return null;
			
			// Load Playlist if option enabled
			try {
				if(prefs.getBoolean("slidingmenu_playlist", false)){
					final List playlists = PlaylistManager.listPlaylists(fragment.getActivity());
					if(playlists != null && !playlists.isEmpty()){
						menuItems.add(new MenuDividerItem(
								fragment.getString(R.string.Playlists_uppercase)));
						for(Playlist playlist : (List<Playlist>) playlists){
							menuItems.add(playlist);
						}
					}
				}
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
			
			if(isCancelled()) return null;
			
			// Load most played songs if option enabled
			if(UiPreferences.isTrackMusic(fragment.getActivity())
					&& prefs.getBoolean("slidingmenu_mostplayed", true)){
				try {
					// The count is stored as a string; a value such as "abc" throws
					// NumberFormatException, which the last catch logs, leaving the section out.
					int num = Integer.parseInt(prefs.getString("mostplayed_number", "5"));
			        
			        MostPlayedDatabase mpDB = MostPlayedDatabase.getInstance(fragment.getActivity());
			        if(mpDB != null){
			        	final List topTracks = mpDB.getTopTracks(num,fragment.getActivity());
			        	if(topTracks != null && !topTracks.isEmpty()){
				        	menuItems.add(new MenuDividerItem(
									fragment.getString(R.string.Most_Played_this_week_uppercase)));
				        	for(Track track : (List<Track>) topTracks){
								menuItems.add(track);
							}
			        	}
			        }
				} catch (IllegalStateException e) {
				} catch (NullPointerException e){
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
			if(isCancelled()) return null;
						
			// Load Favorites if option enabled
			if(prefs.getBoolean("chbx_showfavorites", true)){
				final List faveList = PlaylistManager.getFavoriteSongs(fragment.getActivity());
				if(faveList != null && !faveList.isEmpty()){
					menuItems.add(new MenuDividerItem(
							fragment.getString(R.string.Favorites_uppercase)));
					for(Track track : (List<Track>) faveList){
						menuItems.add(track);
					}
				}
			}
			
			menuItems.add(new LogoMenuItem());
        } catch (IllegalStateException e) {
		} catch (NullPointerException e){
		} catch (Throwable e) {
			AppUtils.logException(e);
		}
        return null;
	}
}
