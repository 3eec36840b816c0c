/*
 * Drives the large home-screen player widget. onUpdate rebuilds the RemoteViews for every placed
 * instance: it wires the play/pause, next, previous and open-app clicks, fills in artist and
 * title, loads album art and picks the play or pause icon. Button taps come back as broadcasts to
 * onReceive, which calls the shared PlaybackController or, when its media is not ready, starts
 * MusicService with a remote_action code. lastSongIds and, on KitKat and later, albumArtCache are
 * static state kept per widget id across broadcasts, so art is decoded only when the album
 * changes.
 */
package com.music.app.free.player.util.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.AlbumArt;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.ViewPagerActivity;

import java.lang.ref.WeakReference;

public class BigPlayerWidgetProvider extends AppWidgetProvider {
	/**
	 * Weak references to the last decoded art bitmap per widget id, reused as inBitmap for the
	 * next decode. The cache is created only on KitKat and later and is read only under the same
	 * check, so it stays null elsewhere.
	 */
	private static SparseArray<WeakReference<Bitmap>> albumArtCache;
	/**
	 * Maps a widget id to the album string last drawn there, not to a song id. onUpdate compares
	 * against it to skip reloading unchanged art.
	 */
	public static final SparseArray lastSongIds = new SparseArray();
	
	static{
		if(AppUtils.hasKitKat)
			albumArtCache = new SparseArray<WeakReference<Bitmap>>();
		else
			albumArtCache = null;
	}

	@SuppressWarnings("deprecation")
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final ComponentName componentName = new ComponentName(context, BigPlayerWidgetProvider.class);
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(componentName);
		// Iterates the ids the manager reports for this provider, not the appWidgetIds argument.
		// The argument only reaches the button intents and super.onUpdate.
		for (int i : appWidgetIds2) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_bigplayer);
			
			//Pause button
			Intent intent1 = new Intent(context, BigPlayerWidgetProvider.class);
			// Each button intent carries the whole appWidgetIds argument under EXTRA_APPWIDGET_ID,
			// and onReceive hands that array back to onUpdate after a pause.
			intent1.putExtra(widgetIdKey, appWidgetIds);
			intent1.setAction("ACTION_PAUSE_BIG");
			PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, actionPendingIntent1);
			
			//Next button
			Intent intent2 = new Intent(context, BigPlayerWidgetProvider.class);
			intent2.putExtra(widgetIdKey, appWidgetIds);
			intent2.setAction("ACTION_NEXT_BIG");
			// Next and previous share request code 1 but remain distinct PendingIntents, because
			// their actions differ.
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_next, actionPendingIntent2);
			
			//Prev button
			Intent intent3 = new Intent(context, BigPlayerWidgetProvider.class);
			intent3.putExtra(widgetIdKey, appWidgetIds);
			intent3.setAction("ACTION_PREV_BIG");
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, 1, intent3, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_prev, actionPendingIntent3);
			
			//Open App
			Intent intentTemp = new Intent(context, ViewPagerActivity.class);
			PendingIntent startAppIntent = PendingIntent.getActivity(context, 0, intentTemp, 0);
			remoteViews.setOnClickPendingIntent(R.id.img_widget_albumart, startAppIntent);
						
			try{
				final PlaybackController playbackController = PlaybackController.getInstance();
				// Falls back to the playlist's current song when MediaUtils reports no current
				// track.
				Track currentTrack = MediaUtils.getCurrentTrack(context);
				if(currentTrack == null){
					currentTrack = PlaylistManager.getCurrentSong(context);
				}
				if(currentTrack != null){
					remoteViews.setTextViewText(R.id.tv_widget_artisttitle, currentTrack.artist);
					remoteViews.setTextViewText(R.id.tv_widget_songtitle, currentTrack.title);
					
					String lastItem = (String) lastSongIds.get(i);
					// While media is not ready the stored album is ignored, which forces the art
					// branch to run on every update.
					if(!PlaybackController.getInstance().mediaReady)
						lastItem = null;
					
					// Art is set only when the album differs from the one last recorded for this
					// widget, so consecutive tracks from one album skip the load.
					if(lastItem == null || !lastItem.equals(currentTrack.album)){
						lastSongIds.put(i, currentTrack.album);
						
						// Albums flagged in AlbumArt.badAlbumIds skip loading and get the default
						// grid bitmap. If that bitmap is null, the drawable resource is used
						// instead.
						if(AlbumArt.badAlbumIds.get(currentTrack.albumId)){
							Bitmap gridImage = DefaultImages.getGridAlbumImage(context).bitmap;
							if(gridImage != null){
								remoteViews.setImageViewBitmap(R.id.img_widget_albumart, gridImage);
							}
							else{
								remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
							}
						}
						else{
							try{
								Bitmap albumArt;
								if(AppUtils.hasKitKat){
									BitmapFactory.Options options = new BitmapFactory.Options();
									// RGB_565 halves the memory of ARGB_8888. inMutable is needed
									// so this decoded bitmap can later serve as inBitmap.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									options.inMutable = true;
									WeakReference<Bitmap> memCache = albumArtCache.get(i);
									// Reuse is tried only when the weakly held bitmap is still
									// alive and not recycled. A successful decode replaces the
									// cache entry.
									if(memCache != null && memCache.get() != null && !memCache.get().isRecycled()){					
										try {
											// Reuse the previously cached bitmap's memory
											options.inBitmap = memCache.get();
											albumArt = AlbumArt.loadAlbumArtWithOptions(context, currentTrack.albumId, options);
											if(albumArt != null){
												albumArtCache.put(i, new WeakReference<Bitmap>(albumArt));
												remoteViews.setImageViewBitmap(R.id.img_widget_albumart, albumArt);										
											}								
											else{
												remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
											}
										}
										catch (IllegalArgumentException e) {
											// BitmapFactory rejects an inBitmap it cannot reuse
											// with IllegalArgumentException. In that case the art
											// is decoded again without options, and the result is
											// not cached.
											albumArt = AlbumArt.loadAlbumArt(context, currentTrack.albumId);
											if(albumArt != null){
												remoteViews.setImageViewBitmap(R.id.img_widget_albumart, albumArt);							
											}								
											else{
												remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
											}
										}
										catch (Throwable e) {
											remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
										}
									}
									else{
										// With nothing reusable, the art is decoded fresh with the
										// same options and stored to seed the cache for the next
										// update.
										albumArt = AlbumArt.loadAlbumArtWithOptions(context, currentTrack.albumId, options);
										if(albumArt != null){
											albumArtCache.put(i, new WeakReference<Bitmap>(albumArt));
											remoteViews.setImageViewBitmap(R.id.img_widget_albumart, albumArt);										
										}								
										else{
											Bitmap gridImage = DefaultImages.getGridAlbumImage(context).bitmap;
											if(gridImage != null){
												remoteViews.setImageViewBitmap(R.id.img_widget_albumart, gridImage);
											}
											else{
												remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
											}
										}
									}
								}
								else{
									// Before KitKat no cache is kept, and art is decoded with
									// default options on each change.
									albumArt = AlbumArt.loadAlbumArt(context, currentTrack.albumId);	
									if(albumArt != null){
										remoteViews.setImageViewBitmap(R.id.img_widget_albumart, albumArt);
									}								
									else{
										remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
									}
								}
							
							} catch (OutOfMemoryError e) {
								// On OutOfMemoryError the caches are cleared and collected, and no
								// art is set in this pass.
								AppUtils.clearCachesAndGc();
							} catch (Throwable tr) {
								remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
							}
						}
					}
				}
				else {
					remoteViews.setTextViewText(R.id.tv_widget_artisttitle, "");
					remoteViews.setTextViewText(R.id.tv_widget_songtitle, "");
					Bitmap gridImage = DefaultImages.getGridAlbumImage(context).bitmap;
					if(gridImage != null){
						remoteViews.setImageViewBitmap(R.id.img_widget_albumart, gridImage);
					}
					else{
						remoteViews.setImageViewResource(R.id.img_widget_albumart, R.drawable.default_album_grid);
					}
				}
				
				if(playbackController.playing){
					remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_pause);
				}
				else{
					remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_play);
				}		
				// Reached only if nothing above threw IllegalArgumentException. If something did,
				// caches are cleared and this widget is not updated in this pass.
				appWidgetManager.updateAppWidget(i, remoteViews);
			}
			catch (IllegalArgumentException e) {
				AppUtils.clearCachesAndGc();
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Extra key under which the button intents carry the id array.
	 */
	private static String widgetIdKey = AppWidgetManager.EXTRA_APPWIDGET_ID;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// A tap while media is not ready starts MusicService with remote_action 2 instead of
		// driving the controller.
		if (action.equals("ACTION_PAUSE_BIG")) {
			final PlaybackController playbackController = PlaybackController.getInstance();
			if(!playbackController.mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				startPlayerIntent.putExtra("remote_action", 2);
				context.startService(startPlayerIntent);
			}
			else if (playbackController.playing) {
				playbackController.pause();
				// Only the pause path calls onUpdate directly, passing the id array that the tap
				// intent carried.
				onUpdate(context, AppWidgetManager.getInstance(context), intent.getIntArrayExtra(widgetIdKey));
			}
			else {
				playbackController.startCurrent();	
			}
		} 
		else if (action.equals("ACTION_NEXT_BIG")) {
			if(!PlaybackController.getInstance().mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				// Next starts the service with remote_action 3 and previous with 4 when media is
				// not ready.
				startPlayerIntent.putExtra("remote_action", 3);
				context.startService(startPlayerIntent);
			}
			else {
				PlaybackController.getInstance().playNext();
			}
		} else if (action.equals("ACTION_PREV_BIG")) {
			if(!PlaybackController.getInstance().mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				startPlayerIntent.putExtra("remote_action", 4);
				context.startService(startPlayerIntent);
			}
			else {
				PlaybackController.getInstance().previousOrRestart();
			}
		}
		// Every intent is passed on, so the framework's own widget broadcasts still reach the base
		// class dispatch.
		super.onReceive(context, intent);
	}
}
