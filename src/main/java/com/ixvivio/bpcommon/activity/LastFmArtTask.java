/*
 * Downloads an artist image in the background for the pager activity and fades it into the
 * activity's artistIcon. loadArt runs only when the activity has no artistImage yet, an object was
 * passed in, and the network is connected. It passes the display's densityDpi to that object's a
 * method and decodes whatever URL comes back. onPostExecute stores the bitmap as artistImage and
 * animates alpha from 0.3 to 1 over 200 ms.
 */
package com.ixvivio.bpcommon.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;

import com.ixvivio.bpcommon.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class LastFmArtTask extends AsyncTask<Void, Void, Void> {
	
	final PagerActivity activity;
	
	private Bitmap bitmap;
	private fm.last.api.c album;
	
	protected final Void doInBackground(Void... params) {
		return loadArt();
	}
	
	protected final void onPostExecute(Void result) {
		if (activity.artistIcon != null && bitmap != null) {
			activity.artistIcon.setImageBitmap(bitmap);						
			activity.artistImage = bitmap;
			AlphaAnimation animation = new AlphaAnimation(0.3f, 1);
			animation.setDuration(200);
			activity.artistIcon.startAnimation(animation);
		}
	}	
	
	public LastFmArtTask(PagerActivity activity, fm.last.api.c album) {
		this.activity = activity;
		this.album = album;
	}
	
	private Void loadArt() {
		try {
			
			if (activity.artistImage == null && album != null) {
				if (AppUtils.isNetworkConnected(activity)) {
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			        URL imageURL = album.a(dm.densityDpi);
			        // A null URL skips the download, so bitmap stays null.
			        if (imageURL != null) {
				        URLConnection connection = imageURL.openConnection();
				        // The nested finally blocks close the stream and then disconnect, even
				        // when decoding throws.
				        try {
				        	InputStream in = connection.getInputStream();
				        	try {
				        		bitmap = BitmapFactory.decodeStream(in);
				        	} finally {
				        		in.close();
				        	}
				        } finally {
				        	if (connection instanceof HttpURLConnection) {
				        		((HttpURLConnection) connection).disconnect();
				        	}
				        }
		
			        }
				}
			}	        
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError er) {
		} catch (Throwable e) {
			// Only unexpected throwables are logged. Malformed URL, I/O and out-of-memory failures
			// are dropped quietly and leave bitmap null, so onPostExecute does nothing.
			AppUtils.logException(e);
		}
		return null;
	}	
}
