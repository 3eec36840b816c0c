/*
 * Keeps one bottom banner ad per process in static fields. initBannerAds builds the banner for an
 * activity, adds it to the given container and requests an ad. A lifecycle callback tears it down
 * when that same activity is destroyed. loadAd, showAd and hideAd do nothing while no banner
 * exists.
 */
package com.music.app.free.player.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannersManager {
	
	/**
	 * Shared by all callers; initBannerAds sets both fields and the destroy callback clears them
	 * together.
	 */
	private static Activity activityContext=null;
	private static AdView banner=null;
	// Destroys the banner and drops both references once the activity that owns them is destroyed.
	private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks=new Application.ActivityLifecycleCallbacks() {
		@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
		@Override public void onActivityStarted(Activity activity) {}
		@Override public void onActivityResumed(Activity activity) {}
		@Override public void onActivityPaused(Activity activity) {}
		@Override public void onActivityStopped(Activity activity) {}
		@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		@Override
		public void onActivityDestroyed(Activity activity) {
			// The identity check means destroying any other activity leaves the banner alone.
			if(activity==activityContext && banner!=null){
				ViewGroup parent=(ViewGroup) banner.getParent();
				if(parent!=null) parent.removeView(banner);
				banner.destroy();
				banner=null;
				activityContext=null;
			}
		}
	};
	public static void initBannerAds(final Activity actContext, ViewGroup rgBottom){
		Log.i("TAG","inside initbannerads");
		activityContext=actContext;
		// Unregistering first stops repeated calls from registering the same callback twice, which
		// would make it run twice per event.
		actContext.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		actContext.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		banner = new AdView(activityContext);
    	banner.setAdSize(AdSize.SMART_BANNER);
    	banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Full width and wrapped height, pinned to the bottom centre of the container.
    	params.gravity= Gravity.CENTER|Gravity.BOTTOM;
    	rgBottom.addView(banner,params);
    	loadAd();
	}
	
	public static void loadAd(){
		// Also returns early once the owning activity has been destroyed, because that sets banner
		// to null.
		if(banner==null) return;
		AdRequest adRequest = new AdRequest.Builder().build();
		banner.loadAd(adRequest);
		banner.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("TAG","banner failed");
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.i("TAG","banner loaded");
			}

		});
	}
	
	public void showAd(){
		if(banner==null) return;
		banner.setVisibility(View.VISIBLE);
	}
	
	public void hideAd(){
		if(banner==null) return;
		// GONE rather than INVISIBLE, so the container frees the banner's space.
		banner.setVisibility(View.GONE);
	}
	
}
