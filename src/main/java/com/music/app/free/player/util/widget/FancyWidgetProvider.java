/*
 * Drives a compact player widget whose title and artist lines are drawn as bitmaps in a light
 * typeface and whose buttons can be hidden per instance. onUpdate reads each widget's button
 * visibility and background alpha from default shared preferences, under keys built from the
 * widget id. It then renders the current track's text through createTextBitmap and wires
 * play/pause, next, previous and open-app clicks. onReceive routes button taps to
 * PlaybackController or, before media is ready, to MusicService with a remote_action code.
 */
package com.music.app.free.player.util.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.ixvivio.bpcommon.media.Track;
import com.ixvivio.bpcommon.util.MediaUtils;
import com.ixvivio.bpcommon.util.PlaybackController;
import com.ixvivio.bpcommon.util.PlaylistManager;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.music.app.free.player.MusicService;
import com.music.app.free.player.R;
import com.music.app.free.player.activities.ViewPagerActivity;

public class FancyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final ComponentName componentName = new ComponentName(context, FancyWidgetProvider.class);
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(componentName);
		for (int i : appWidgetIds2) {		
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_extramini);
			
			//Pause button
			Intent intent = new Intent(context, FancyWidgetProvider.class);
			intent.putExtra(widgetIdKey, appWidgetIds);
			intent.setAction("ACTION_PAUSE");
			PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(context, 0, intent, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_play, actionPendingIntent1);
			
			//Next button
			Intent intent2 = new Intent(context, FancyWidgetProvider.class);
			intent2.putExtra(widgetIdKey, appWidgetIds);
			intent2.setAction("ACTION_NEXT");
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_next, actionPendingIntent2);
			
			//Prev button
			Intent intent3 = new Intent(context, FancyWidgetProvider.class);
			intent3.putExtra(widgetIdKey, appWidgetIds);
			intent3.setAction("ACTION_PREV");
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, 1, intent3, 0);
			remoteViews.setOnClickPendingIntent(R.id.btn_widget_prev, actionPendingIntent3);
			
			//Open App
			Intent intentTemp = new Intent(context, ViewPagerActivity.class);
			// FLAG_UPDATE_CURRENT refreshes a single open-app PendingIntent in place, and that
			// intent is attached to both text images.
			PendingIntent startAppIntent = PendingIntent.getActivity(context, 0, intentTemp, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.img_widget_artisttitle, startAppIntent);
			remoteViews.setOnClickPendingIntent(R.id.img_widget_songtitle, startAppIntent);
			
			final PlaybackController playbackController = PlaybackController.getInstance();
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Keys look like "minWidget7_next" for widget id 7. When unset, next and play are
			// shown and previous is gone.
			int nextVisibility = prefs.getInt("minWidget" + i + "_next", View.VISIBLE);
			int prevVisibility = prefs.getInt("minWidget" + i + "_prev", View.GONE);
			int playVisibility = prefs.getInt("minWidget" + i + "_play", View.VISIBLE);
			remoteViews.setViewVisibility(R.id.btn_widget_next, nextVisibility);
			remoteViews.setViewVisibility(R.id.btn_widget_prev, prevVisibility);
			remoteViews.setViewVisibility(R.id.btn_widget_play, playVisibility);
			
			// Background alpha defaults to 45 and goes to the image view's setAlpha, where 0 is
			// invisible and 255 is opaque.
			int differentAlphaValue = prefs.getInt("minWidget" + i + "_transparency", 45);
			remoteViews.setInt(R.id.img_widget_background, "setAlpha", differentAlphaValue);
			
			Track currentTrack = MediaUtils.getCurrentTrack(context);
			if(currentTrack == null){
				currentTrack = PlaylistManager.getCurrentSong(context);
			}
			if(currentTrack != null){				
				// Text is set as images so the light typeface from TypefaceManager appears on the
				// widget. The title is white at 18 and the artist light grey at 14.
				remoteViews.setImageViewBitmap(R.id.img_widget_songtitle, createTextBitmap(context, currentTrack.title, Color.WHITE, 18));
				remoteViews.setImageViewBitmap(R.id.img_widget_artisttitle, createTextBitmap(context, currentTrack.artist, 0xFFBBBBBB, 14));
			}
			else {
				// With no track, single-space bitmaps at sizes 21 and 17 stand in for the text.
				remoteViews.setImageViewBitmap(R.id.img_widget_songtitle, createTextBitmap(context, " ", Color.WHITE, 21));
				remoteViews.setImageViewBitmap(R.id.img_widget_artisttitle, createTextBitmap(context, " ", 0xFFBBBBBB, 17));
			}
			// The play icon is swapped only when the play button is visible for this widget.
			if(playVisibility == View.VISIBLE){
				if(playbackController.playing){
					remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_pause);
				}
				else{
					remoteViews.setImageViewResource(R.id.btn_widget_play, R.drawable.btn_mtl_play);
				}
			}
			if(appWidgetManager != null){
				// A NullPointerException from the update is logged, and the loop moves on to the
				// next widget.
				try {
					appWidgetManager.updateAppWidget(i, remoteViews);
				} catch (NullPointerException e) {
					Crashlytics.logException(e);
				}
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	private static String widgetIdKey = AppWidgetManager.EXTRA_APPWIDGET_ID;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Before media is ready a tap starts MusicService with remote_action 2. Next and previous
		// use 3 and 4.
		if (action.equals("ACTION_PAUSE")) {
			final PlaybackController playbackController = PlaybackController.getInstance();
			if(!playbackController.mediaReady){
				Intent startPlayerIntent = new Intent(context, MusicService.class);
				startPlayerIntent.putExtra("remote_action", 2);
				context.startService(startPlayerIntent);
			}
			else if (playbackController.playing) {
				playbackController.pause();
				// Only the pause path refreshes the widget directly, with the id array the tap
				// intent carried.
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
			// The base dispatch runs only when the intent holds an EXTRA_APPWIDGET_IDS array.
			// Broadcasts without it, such as these button taps carrying EXTRA_APPWIDGET_ID, skip
			// super.onReceive.
			if(intent.getExtras() != null && context != null && intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) != null)
			super.onReceive(context, intent);
		} catch (NullPointerException e) {
			Crashlytics.logException(e);
		}
	}
	
	// Renders the text into a bitmap with the light typeface
	private static Bitmap createTextBitmap(final Context context, String text, int color, float fontSpSize){
		// fontSpSize is converted as dp, not sp. At density 2.0, size 18 gives textSize 36 px and
		// padding 4, so the bitmap is the measured text width plus 8 wide and 36 / 0.75 = 48 high.
		Bitmap bitmap;
		try{
			// A null title or artist becomes a single space, so measureText and drawText get a
			// real string.
			if(text == null)
		    	text = " ";
		    int textSize = (int) TypedValue.applyDimension(
		            TypedValue.COMPLEX_UNIT_DIP,
		            fontSpSize,
		            context.getResources().getDisplayMetrics()
		    );
		    int padding = textSize / 9;
		    Paint p = new Paint();
		    Typeface font = TypefaceManager.getLightTypeface(context);
		    p.setAntiAlias(true);
		    p.setTypeface(font);
		    p.setColor(color);
		    p.setTextSize(textSize);
		    int width = (int) (p.measureText(text) + padding * 2);
		    // A height of 4/3 of the text size leaves room below the baseline. Text is drawn at x
		    // = 0 with its baseline at y = textSize, so both paddings end up on the right.
		    int height = (int) (textSize / 0.75);
			// ARGB_4444 keeps transparency at half the memory of ARGB_8888.
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_4444);
		    Canvas canvas = new Canvas(bitmap);
		    canvas.drawText(text, 0, textSize, p);
		}
		catch(OutOfMemoryError e){
			// On OutOfMemoryError a blank 3x3 RGB_565 bitmap is returned in place of the text.
			bitmap = Bitmap.createBitmap(3, 3, Config.RGB_565);
		}
		return bitmap;
	}
	
}
