/*
 * Item picker offering the Classic and Fast previous-track modes. It preselects the mode that
 * matches the stored setting and writes the user's choice back to the preferences.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;

import com.ixvivio.bpcommon.browse.ItemPickerDialog;
import com.ixvivio.bpcommon.browse.ListItem;
import com.ixvivio.bpcommon.util.PlayerSettings;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item picker for the previous track mode setting.
 */

public final class PreviousTrackModePreference extends ItemPickerDialog {
    
    public static final ListItem CLASSIC = new ListItem(
    "Classic", 
    R.string.classic,
    -1,
    R.string.previous_track_mode_classic);
    
    public static final ListItem FAST = new ListItem(
    "Fast", 
    R.string.fast,
    -1,
    R.string.previous_track_mode_fast);
    
    @Override
    public final String getTitle(Context context){
        return context.getString(R.string.pref_previous_track_mode);
    }

    @Override
    protected final boolean isGrouped() {
        return true;
    }

    @Override
    public final List getItems(Context context) {
        List items = new ArrayList(2);
        items.add(CLASSIC);
        items.add(FAST);
        return items;
    }

    @Override
    public final ListItem getDefaultItem(Context context) {
        int previousTrackMode = PlayerSettings.getPreviousTrackMode(context);
        // A stored value of 2 maps to FAST, and any other value maps to CLASSIC.
        return previousTrackMode == 2 ? FAST : CLASSIC;
    }

    @Override
    public final void onItemSelected(Context context, ListItem item) {
        // CLASSIC saves 1 and any other item saves 2, stored as a string under
        // "previous_track_mode". Nothing is written when initPrefs returns false, and commit
        // writes synchronously.
        int val = item == CLASSIC ? 1 : 2;
        if(PlayerSettings.initPrefs(context)){
            PlayerSettings.prefs.edit()
            .putString("previous_track_mode", String.valueOf(val)).commit();
        }
    }

}
