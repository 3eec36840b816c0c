/*
 * Sets the activity's sliding menu touch mode as the now-playing pager changes page. Page 0 allows
 * full-screen swipes to open the menu, and every other page allows only swipes from the margin.
 * initViews installs it on nowPlayingPager, and it ignores scroll callbacks.
 */
package com.ixvivio.bpcommon.activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class NowPlayingPageChangeListener implements com.ixvivio.bpcommon.view.PageChangeListener {
    final BaseNowPlayingActivity activity;

    NowPlayingPageChangeListener(BaseNowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int page) {
        switch (page) {
            case 0:
                this.activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                break;
            default:
                this.activity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
