/*
 * Drives the mini player widget. onUpdate rebuilds each placed instance with play/pause, next,
 * previous and open-app clicks, artist and title text, scaled album art and the play or pause
 * icon. onReceive turns button taps into PlaybackController calls or, before media is ready, into
 * MusicService starts with a remote_action code. Album art from AlbumArt.loadScaledArtwork is
 * reduced to a plain bitmap, whatever drawable type it comes back as. lastSongIds holds the album
 * last drawn per widget id, so unchanged art is not reloaded.
 */
package com.music.app.free.player.util.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.ViewPagerActivity;

public class PlayerWidgetProvider extends AppWidgetProvider {

	/**
	 * Maps a widget id to the album string last drawn there. It is separate from the big widget's
	 * map and is consulted only while media is ready.
	 */
	public final static SparseArray lastSongIds = new SparseArray();

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final ComponentName componentName = new ComponentName(context, PlayerWidgetProvider.class);
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(componentName);
		// Iterates the ids the manager reports for this provider. The appWidgetIds argument only
		// goes into the button intents and super.onUpdate.
		for (int i : appWidgetIds2) {		
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_miniplayer);
			
			boolean hasMaterial = AppUtils.hasLollipop;
			
			//Pause button
			Intent intent = new Intent(context, PlayerWidgetProvider.class);
			intent.putExtra(widgetIdKey, appWidgetIds);
			intent.setAction("ACTION_PAUSE");
			PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, actionPendingIntent1);
			
			//Next button
			Intent intent2 = new Intent(context, PlayerWidgetProvider.class);
			intent2.putExtra(widgetIdKey, appWidgetIds);
			intent2.setAction("ACTION_NEXT");
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_next, actionPendingIntent2);
			
			//Prev button
			Intent intent3 = new Intent(context, PlayerWidgetProvider.class);
			intent3.putExtra(widgetIdKey, appWidgetIds);
			intent3.setAction("ACTION_PREV");
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, 1, intent3, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_prev, actionPendingIntent3);
			
			//Open App
			Intent intentTemp = new Intent(context, ViewPagerActivity.class);
			PendingIntent startAppIntent = PendingIntent.getActivity(context, 0, intentTemp, 0);
			remoteViews.setOnClickPendingIntent(R.id.img_widget_albumart, startAppIntent);
				
			final PlaybackController playbackController = PlaybackController.getInstance();
			Track currentTrack = MediaUtils.getCurrentTrack(context);
			if(currentTrack == null){
				currentTrack = PlaylistManager.getCurrentSong(context);
			}
			if(currentTrack != null){
				remoteViews.setTextViewText(R.id.tv_widget_artisttitle, currentTrack.artist);
				remoteViews.setTextViewText(R.id.tv_widget_songtitle, currentTrack.title);

				String lastItem = (String) lastSongIds.get(i);
				// A controller whose media is not ready discards the remembered album, so art is
				// redrawn on every update until media is ready.
				if(!PlaybackController.getInstance().mediaReady)
					lastItem = null;
				
				// Art is set only when the album name changed for this widget, so tracks from one
				// album skip loading.
				if(lastItem == null || !lastItem.equals(currentTrack.album)){
					lastSongIds.put(i, currentTrack.album);
					// Albums marked bad skip loading and show the default small bitmap. When that
					// bitmap is null, the drawable resource is used.
					if(AlbumArt.badAlbumIds.get(currentTrack.albumId)){
						Bitmap smallImage = DefaultImages.getSmallAlbumImage(context).bitmap;
						if(smallImage != null){
							remoteViews.setImageViewBitmap(R.id.img_widget_albumart, smallImage);
						}
						else{
							remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_small);
						}
					}
					else{
						BitmapWrapperDrawable db = DefaultImages.getSmallAlbumImage(context);
						// The default small image is handed to the loader with the album id. The
						// result may be one of several drawable types, and each is reduced to a
						// bitmap below.
						Drawable drawable = AlbumArt.loadScaledArtwork(context, currentTrack.albumId, db);
						if(drawable != null){
							if(drawable instanceof BitmapWrapperDrawable){
								remoteViews.setImageViewBitmap(R.id.img_widget_albumart, 
										((BitmapWrapperDrawable) drawable).bitmap);
							}
							else if(drawable instanceof RecyclableBitmapDrawable){
								RecyclableBitmapDrawable bd = (RecyclableBitmapDrawable) drawable; 
								// RecyclableBitmapDrawable results are pinned before their bitmap
								// is given to the RemoteViews, unlike the other types.
								bd.pin();
								remoteViews.setImageViewBitmap(R.id.img_widget_albumart, bd.bitmap);
							}
							else{
								Bitmap bitmap;
								if(drawable instanceof BitmapDrawable)
									bitmap = ((BitmapDrawable) drawable).getBitmap();
								else if(drawable instanceof BitmapWrapperDrawable)
									bitmap = ((BitmapWrapperDrawable) drawable).bitmap;
								else{
									// Any other drawable is rasterised into a new ARGB_8888 bitmap
									// at its intrinsic size. A missing size such as -1 becomes 1,
									// so a drawable with no intrinsic size ends up as a 1x1
									// bitmap.
									int w,h;
									w = drawable.getIntrinsicWidth();
									w = w <= 0? 1 : w;
									h = drawable.getIntrinsicHeight();
									h = h <= 0? 1 : h;
									bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
									Canvas canvas = new Canvas(bitmap);
									drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
									drawable.draw(canvas);
								}
								remoteViews.setImageViewBitmap(R.id.img_widget_albumart, bitmap);
							}
						}
						else{
							// A null result falls back to the default small drawable resource.
							remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_small);
						}
					}
				}
			}
			else {
				remoteViews.setTextViewText(R.id.tv_widget_artisttitle, "");
				remoteViews.setTextViewText(R.id.tv_widget_songtitle, "");
				// With no track, the default small resource is shown directly, without going
				// through the DefaultImages bitmap.
				remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_small);
			}
			
			if(playbackController.playing){
				remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_pause);
			}
			else{
				remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_play);
			}
			try {
				// Any exception from the update is dropped, so the remaining widgets still get
				// updated.
				appWidgetManager.updateAppWidget(i, remoteViews);
			} catch (Exception e) {
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	private static String widgetIdKey = AppWidgetManager.EXTRA_APPWIDGET_ID;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("ACTION_PAUSE")) {
			final PlaybackController playbackController = PlaybackController.getInstance();
			if(!playbackController.mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				// Before media is ready a tap starts MusicService with remote_action 2. Next and
				// previous use 3 and 4.
				startPlayerIntent.putExtra("remote_action", 2);
				context.startService(startPlayerIntent);
			}
			else if (playbackController.playing) {
				playbackController.pause();
				// Only the pause path refreshes the widget directly, passing back the id array the
				// tap carried.
				onUpdate(context, AppWidgetManager.getInstance(context), intent.getIntArrayExtra(widgetIdKey));
			}
			else {
				playbackController.startCurrent();	
			}
		} 
		else if (action.equals("ACTION_NEXT")) {
			if(!PlaybackController.getInstance().mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				startPlayerIntent.putExtra("remote_action", 3);
				context.startService(startPlayerIntent);
			}
			else {
				PlaybackController.getInstance().playNext();
			}
		} else if (action.equals("ACTION_PREV")) {
			if(!PlaybackController.getInstance().mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				startPlayerIntent.putExtra("remote_action", 4);
				context.startService(startPlayerIntent);
			}
			else {
				PlaybackController.getInstance().previousOrRestart();
			}
		}
		try {
			// Every intent is passed on, button taps included. Exceptions from the base dispatch
			// are logged rather than rethrown.
			super.onReceive(context, intent);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}
}
