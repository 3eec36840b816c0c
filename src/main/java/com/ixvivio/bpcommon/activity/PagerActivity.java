/*
 * Base activity for an artist screen with a header image, a title and a view pager, built from the
 * Artist passed in the launch intent under "Artist"; if that is missing the activity finishes at
 * once. The header image comes from the first source that yields one: the ImageLoader memory
 * cache, a bitmap retained across a configuration change, or a TrackArtTask started in the
 * background. A later artist metadata callback starts a LastFmArtTask only if no image has been
 * found by then. The current page index is kept in a static field across instances, and the
 * running image task is cancelled on destroy. Click handling is left to subclasses.
 */
package com.ixvivio.bpcommon.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivio.bpcommon.media.Artist;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.ArtistMetaListener;
import com.ixvivio.bpcommon.util.ImageLoader;
import com.ixvivio.bpcommon.util.RecyclableBitmapDrawable;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.TabHeaderTextView;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Base class for displaying Artist info.
 */
public abstract class PagerActivity extends ThemedActivity implements View.OnClickListener, ArtistMetaListener {

	public ArtistPagerAdapter adapter;
	public ViewPager viewPager;
	
	public TabHeaderTextView tabTitle;;
	
	public Artist artist;
	
	/**
	 * Holds whichever image task was started last; onRecieveArtistMeta replaces it, and onDestroy
	 * cancels it.
	 */
	protected AsyncTask loadTask;
	
	/**
	 * Once this is non-null, no further image loading starts; it is also handed back as the
	 * retained instance on a configuration change.
	 */
	protected Bitmap artistImage;

	public ImageView artistIcon;
	public TextView titleView;

	public ImageView moreButton;

	/** Save the Page item currently on, so we navigate to the same page on recreate **/
	public static int savedPageIndex = AppUtils.isEnabled?1:-1;
	
	public static final DecelerateInterpolator pageInterpolator = new DecelerateInterpolator(3);
	public static boolean dataLoaded = false;
	
	public static final int animationDuration = AppUtils.hasLollipop?350:330; 
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both a missing extras bundle and a missing Artist finish the activity before any view is
		// touched, so the code below can rely on artist being non-null.
		if(getIntent() != null && getIntent().getExtras() != null) {
			artist = (Artist) getIntent().getExtras().getSerializable("Artist");
			if(artist == null){
				Toast.makeText(getApplicationContext(), "No Artist found.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}else {
			finish();
			return;
		}
		
		this.moreButton = (ImageView) findViewById(R.id.btn_activity_artist_more);
		this.moreButton.setOnClickListener(this);
			
		this.titleView = (TextView) findViewById(R.id.tv_activity_artist_title);
		this.titleView.setTypeface(TypefaceManager.getRegularTypeface(this));
		this.titleView.setText(artist.title);

		viewPager = (ViewPager) findViewById(R.id.viewpager_activity_artist);
		tabTitle = (TabHeaderTextView) findViewById(R.id.slidingtextview_artist);
		
		artistIcon = (ImageView) findViewById(R.id.img_activity_artist_icon);
		// From KitKat on, the header is extended by the status bar height. The icon height becomes
		// 170 dp in pixels plus that height, for example 510 + 75 px at 3x density, and the title
		// and more button are pushed down by the same amount.
		if(AppUtils.hasKitKat) {
			int statusBarHeight = getStatusBarHeight();
			ViewGroup.LayoutParams params = artistIcon.getLayoutParams();
			params.height = (AppUtils.dpToPixels(170, this)+statusBarHeight);
			artistIcon.setLayoutParams(params);
			titleView.setPadding(AppUtils.dpToPixels(14, this), statusBarHeight + AppUtils.dpToPixels(10, this), 0, 0);
			moreButton.setY(statusBarHeight+moreButton.getY());
		}		
		
		// The header icon gets this activity as its click listener only on phones from Ice Cream
		// Sandwich on.
		if(!BaseNowPlayingActivity.tabletLayout && AppUtils.hasIceCreamSandwich) artistIcon.setOnClickListener(this);
	
		// Load Artist art from cache
		if(ImageLoader.memoryCache != null && artist.title != null) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			String type = prefs.getString("artistlist_type", "Big Grid");
				if(type.equals("Grid") || type.equals("Big Grid")) {
				RecyclableBitmapDrawable bmpD = (RecyclableBitmapDrawable) ImageLoader.memoryCache.get(artist.title);
				if(bmpD != null) {
					this.artistImage = bmpD.bitmap;
					artistIcon.setImageBitmap(artistImage);
				}
			}
		}
			
		if(artistImage == null){
			// Attempt to retrieve image if previously loaded
			Object data = getLastCustomNonConfigurationInstance();
			if(data != null && data instanceof Bitmap) {
				this.artistImage = (Bitmap) data;
				artistIcon.setImageBitmap(artistImage);
			}else {
				// The placeholder stays up while TrackArtTask runs; from Ice Cream Sandwich on,
				// the task goes to the shared thread pool instead of the default executor.
				artistIcon.setImageDrawable(DefaultImages.getGridArtistImage(this));
				
			if(AppUtils.hasIceCreamSandwich) {
					loadTask = new TrackArtTask(this).executeOnExecutor(AppUtils.threadPool,(Void)null);
				}
				else {
					loadTask = new TrackArtTask(this).execute((Void)null);
				}
			}
		}
		
		
		viewPager.setOnPageChangeListener(new PagerPageChangeListener(this));
	}
	
	
	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		// cancel(true) stops whichever image task is still running, and the pager position is
		// stored statically so that a recreated screen can return to it.
		if(loadTask != null) loadTask.cancel(true);
		
		if(viewPager != null) {
			savedPageIndex = viewPager.getCurrentItem();
		}
		
		super.onDestroy();
	}

	/**
	 * Because super is skipped, the view hierarchy state is not stored either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is deliberately not saved
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.activity_artist;
	}
	
	@Override
	public boolean transparentStatus() {
		return true;
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return this.artistImage;
	}
		
	/**
	 * Load Artist Meta and Artwork from Last.FM
	 */
	@Override
	public void onRecieveArtistMeta(fm.last.api.c artistInfo) {
		// Runs only when no image has been found yet; the new task replaces loadTask, so onDestroy
		// cancels it instead of the earlier task.
		if(this.artistImage == null) {
			this.loadTask = new LastFmArtTask(this, artistInfo).execute((Void)null);
		}	
	}
	

	@Override
	public void onStart() {
		super.onStart();
		try {com.google.a.a.a.n.a().a(this);} catch (Exception e) { }
	}

	@Override
	public void onStop() {
		super.onStop();
		try {com.google.a.a.a.n.a().b(this);} catch (Exception e) { }
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name and returns 0 if the resource is
	 * absent or the lookup fails.
	 */
	public final int getStatusBarHeight() { 
	      int result = 0;
	      try {
		      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		      if (resourceId > 0) {
		          result = getResources().getDimensionPixelSize(resourceId);
		      }
	      }catch(Exception e) {
	    	  return 0;
	      }
	      return result;
	}
	
}
