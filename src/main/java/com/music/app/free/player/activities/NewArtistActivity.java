/*
 * Artist screen with three pages: album grid, biography and track list. Each page is a fragment
 * that receives the artist under the key "Artist". reloadUI builds the pager adapter and tab
 * titles on its first call and only refreshes the pages afterwards; it also reapplies the header
 * height if the header was left expanded. Tapping the artist image animates the header between the
 * expanded height and a compact 170 dp, fading the title and more button out or in. The more
 * button opens the artist's item menu. The pager, adapter, header views and artist are inherited.
 */
package com.music.app.free.player.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivio.bpcommon.activity.ArtistPagerAdapter;
import com.ixvivio.bpcommon.activity.PagerActivity;
import com.ixvivio.bpcommon.browse.ArtistAlbumGridFragment;
import com.ixvivio.bpcommon.browse.ArtistBioFragment;
import com.ixvivio.bpcommon.browse.ArtistSongsFragment;
import com.ixvivio.bpcommon.browse.BaseFragment;
import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.blackplayer.actions.ItemMenu;
import com.ixvivio.blackplayer.actions.Navigator;
import com.music.app.free.player.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewArtistActivity extends PagerActivity{

    /** Whether the header shows the artist image at full height. */
    boolean expanded;
    /** Height of the expanded header in dp: the shorter screen side, so the image shows whole. */
    int artHeightDp;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a 360 x 640 dp portrait screen this gives 360, and still 360 after rotation to 640 x
        // 360, so the expanded height does not depend on orientation.
        artHeightDp = Math.min(getResources().getConfiguration().screenWidthDp,
                getResources().getConfiguration().screenHeightDp);

        // expanded is still false on this first call, so reloadUI builds the pages without
        // touching the header height.
        reloadUI();
        viewPager.setCurrentItem(savedPageIndex);

    }

    @Override
    public void reloadUI() {
        // Any Throwable from building or refreshing is logged here rather than crashing the
        // activity.
        try {
            // FRAGMENTS: Artist -> 0: Albums, 1: Bio, 2: SongList

            //Setup Fragments & Pager
            if (adapter == null) {
            adapter = new ArtistPagerAdapter(this, this.getSupportFragmentManager());


                // Titles are added in step with the fragments, so position 0 is Albums, 1 is Bio
                // and 2 is Tracks in both lists.
                List fragList = new ArrayList();
                Bundle arguments = new Bundle();
                arguments.putSerializable("Artist", artist);


                BaseFragment albumFragment = new ArtistAlbumGridFragment();
                albumFragment.setArguments(arguments);
                fragList.add(albumFragment);
                List<String> pageList = new ArrayList<String>();
                pageList.add(getString(R.string.Albums_uppercase));

                Bundle arguments2 = new Bundle();
                arguments2.putSerializable("Artist", artist);

                BaseFragment bioFragment = new ArtistBioFragment();
                bioFragment.setArguments(arguments);
                pageList.add(getString(R.string.Bio_uppercase));
                fragList.add(bioFragment);

                Bundle arguments3 = new Bundle();
                arguments3.putSerializable("Artist", artist);
                ArtistSongsFragment songsFragment = new ArtistSongsFragment();
                songsFragment.setArguments(arguments3);
                fragList.add(songsFragment);
                pageList.add(getString(R.string.Tracks_uppercase));


                tabTitle.setPageList(pageList);

                adapter.fragments = fragList;

                // An IllegalStateException from notifying the adapter is ignored; the adapter is
                // attached to the pager right after.
                try{
                    adapter.notifyDataSetChanged();
                }catch (IllegalStateException ignored){}

                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(savedPageIndex);
            }else{
                adapter.refreshPages();
            }

            Navigator.applyPagerTransformer(viewPager, this);
            titleView.setText(artist.title);

            // Restores an expanded header after a reload. The image is set straight to the
            // expanded height with no animation and the title is hidden, unless the compact header
            // is disabled globally.
            if(expanded && AppUtils.hasIceCreamSandwich){
                if(!BaseSlidingActivity.compactHeaderDisabled){
                    ViewGroup.LayoutParams params = artistIcon.getLayoutParams();

                    params.height = AppUtils.dpToPixels(artHeightDp, this);
                    artistIcon.setLayoutParams(params);
                    titleView.setAlpha(0);
                }
            }
        } catch (Throwable ex) {
            AppUtils.logException(ex);
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {


        // The more button opens the item menu for this artist; a tap on the artist image toggles
        // the header size.
        if(v == moreButton){
            ItemMenu.showMenu(artist, this);
        }else if(v == artistIcon) {
            if (!expanded) {

                // The animation starts from the image's current height, so a tap during a running
                // animation continues from the mid-way height instead of jumping.
                ValueAnimator anim = ValueAnimator.ofInt(artistIcon.getMeasuredHeight(),
                        AppUtils.dpToPixels(artHeightDp, NewArtistActivity.this));
                anim.addUpdateListener(new ArtHeightUpdateListener(this));
                anim.setInterpolator(pageInterpolator);
                anim.setDuration(600);
                anim.start();
                // Title and more button fade over the same 600 ms with the same interpolator, so
                // they vanish as the image grows.
                titleView.animate().alpha(0).setDuration(600).setInterpolator(pageInterpolator).start();
                moreButton.animate().alpha(0).setDuration(600).setInterpolator(pageInterpolator).start();

            } else {
                // The compact target is 170 dp, plus the status bar height on KitKat and later.
                // For example, if 170 dp gives 340 px and the status bar is 50 px, the header
                // shrinks to 390 px.
                ValueAnimator anim = ValueAnimator.ofInt(artistIcon.getMeasuredHeight(),
                        AppUtils.hasKitKat ? AppUtils.dpToPixels(170, this) + getStatusBarHeight()
                                : AppUtils.dpToPixels(170, this));
                anim.addUpdateListener(new ArtHeightUpdateListener2(this));
                anim.setInterpolator(pageInterpolator);
                anim.setDuration(600);
                anim.start();
                titleView.animate().alpha(1.f).setDuration(600).setInterpolator(pageInterpolator).start();
                moreButton.animate().alpha(1.f).setDuration(600).setInterpolator(pageInterpolator).start();
            }
            // The flag flips as soon as the animations start, not when they end, so the next tap
            // always reverses the last one.
            expanded = !expanded;
        }
    }


}
