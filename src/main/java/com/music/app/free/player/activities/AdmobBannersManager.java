package com.music.app.free.player.activities;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * All state is static, so there is one banner per process. Each initBannerAds call replaces the
 * stored activity and banner. loadAd, showAd and hideAd need initBannerAds to have run first.
 */
public class AdmobBannersManager {
	
	private static Activity activityContext=null;
	private static AdView banner=null;
	public static void initBannerAds(final Activity actContext, ViewGroup rgBottom){
		Log.i("TAG","inside initbannerads");
		activityContext=actContext;
		banner = new AdView(activityContext);
    	banner.setAdSize(AdSize.SMART_BANNER);
    	banner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	// Full width and wrapped height, pinned to the bottom centre of rgBottom.
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	params.gravity= Gravity.CENTER|Gravity.BOTTOM;
    	rgBottom.addView(banner,params);
    	loadAd();
	}
	
	public static void loadAd(){
		AdRequest adRequest = new AdRequest.Builder().build();
		banner.loadAd(adRequest);
		// Both callbacks only log; a failed load is not retried.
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
		banner.setVisibility(View.VISIBLE);
	}
	
	public void hideAd(){
		banner.setVisibility(View.GONE);
	}
	
}
