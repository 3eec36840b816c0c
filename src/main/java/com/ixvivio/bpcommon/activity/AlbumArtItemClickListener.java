/*
 * Routes a tap in the album art list. When the activity's deleteEnabled flag is set, the entry is
 * passed to the cover-delete dialog; otherwise it goes to Navigator.openAlbumArt. In both cases
 * the entry is looked up by position in the activity's adapter.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivio.blackplayer.actions.Navigator;
import com.ixvivio.bpcommon.util.MediaDialogs;

final class AlbumArtItemClickListener implements AdapterView.OnItemClickListener {
	
	AlbumArtItemClickListener(AlbumArtActivity activity) {
		this.activity = activity;
	}
	
	final AlbumArtActivity activity;
		

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.deleteEnabled) {
			MediaDialogs.showDeleteAlbumCoverDialog(activity.adapter.getSong(position), (Activity) activity);			
		} else {					
			Navigator.openAlbumArt(activity.adapter.getSong(position), activity);
		}
	}		
}
