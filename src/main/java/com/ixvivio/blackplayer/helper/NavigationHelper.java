package com.ixvivio.blackplayer.helper;

import com.ixvivio.bpcommon.util.NavigationUtils;

/**
 * The navigation calls of the now-playing screens (openSearch, applyFixedPagerTransformer) are
 * those of NavigationUtils.
 */
public final class NavigationHelper extends NavigationUtils {
}
