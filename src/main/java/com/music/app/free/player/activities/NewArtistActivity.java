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

/**
 * Artist screen with three swipeable pages and a header that expands and collapses on tap.
 */
@SuppressLint("NewApi")
public class NewArtistActivity extends PagerActivity{

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reloadUI builds the adapter on first run, so it must come before the pager is
        // positioned.
        reloadUI();
        viewPager.setCurrentItem(currentPage);

    }

    @Override
    public void reloadUI() {
        try {
            // FRAGMENTS: Artist -> 0: Albums, 1: Bio, 2: SongList

            //Setup Fragments & Pager
            if (pagerAdapter == null) {
            // Fragments are built only once; later calls just refresh the existing adapter.
            pagerAdapter = new ArtistPagerAdapter(this, this.getSupportFragmentManager());


                List fragList = new ArrayList();
                Bundle arguments = new Bundle();
                arguments.putSerializable("Artist", artist);


                BaseFragment albumFragment = new ArtistAlbumGridFragment();
                albumFragment.setArguments(arguments);
                fragList.add(albumFragment);
                List<String> pageList = new ArrayList<String>();
                // Tab titles are added in the same order as fragList (Albums, Bio, Tracks) so each
                // title matches its page.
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
                albumFragment.setArguments(arguments3);
                fragList.add(songsFragment);
                pageList.add(getString(R.string.Tracks_uppercase));


                tabStrip.setPageList(pageList);

                pagerAdapter.fragments = fragList;

                // An IllegalStateException from the notify is ignored; the adapter is attached on
                // the next line anyway.
                try{
                    pagerAdapter.notifyDataSetChanged();
                }catch (IllegalStateException ignored){}

                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentPage);
            }else{
                pagerAdapter.refresh();
            }

            Navigator.applyPagerTransformer(viewPager, this);
            titleText.setText(artist.title);

            // Re-applies the expanded header height and hides the title. setAlpha needs Ice Cream
            // Sandwich, and this is skipped when compact headers are disabled.
            if(expanded && AppUtils.hasIceCreamSandwich){
                if(!BaseSlidingActivity.compactHeaderDisabled){
                    ViewGroup.LayoutParams params = artHeader.getLayoutParams();

                    params.height = AppUtils.dpToPixels(artHeightDp, this);
                    artHeader.setLayoutParams(params);
                    titleText.setAlpha(0);
                }
            }
        } catch (Throwable ex) {
            // Any failure while building the UI is logged rather than crashing the activity.
            AppUtils.logException(ex);
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {


        if(v == toggleButton){
            ItemMenu.showMenu(artist, this);
        }else if(v == artHeader) {
            if (!expanded) {

                // Grows from the current measured height to artHeightDp in pixels while title and
                // menu button fade out over the same 600 ms.
                ValueAnimator anim = ValueAnimator.ofInt(artHeader.getMeasuredHeight(),
                        AppUtils.dpToPixels(artHeightDp, NewArtistActivity.this));
                anim.addUpdateListener(new ArtHeightUpdateListener(this));
                anim.setInterpolator(interpolator);
                anim.setDuration(600);
                anim.start();
                titleText.animate().alpha(0).setDuration(600).setInterpolator(interpolator).start();
                toggleButton.animate().alpha(0).setDuration(600).setInterpolator(interpolator).start();

            } else {
                // The collapsed height is 170dp, plus the status bar height on KitKat and later.
                ValueAnimator anim = ValueAnimator.ofInt(artHeader.getMeasuredHeight(),
                        AppUtils.hasKitKat ? AppUtils.dpToPixels(170, this) + getStatusBarHeight()
                                : AppUtils.dpToPixels(170, this));
                anim.addUpdateListener(new ArtHeaderCollapseListener(this));
                anim.setInterpolator(interpolator);
                anim.setDuration(600);
                anim.start();
                titleText.animate().alpha(1.f).setDuration(600).setInterpolator(interpolator).start();
                toggleButton.animate().alpha(1.f).setDuration(600).setInterpolator(interpolator).start();
            }
            // Flipped when the animation starts, so a second tap mid-animation reverses from the
            // current measured height.
            expanded = !expanded;
        }
    }


}
