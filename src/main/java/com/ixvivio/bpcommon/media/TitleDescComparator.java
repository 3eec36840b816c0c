/*
 * Orders Track objects by title in descending, case-sensitive order.
 */
package com.ixvivio.bpcommon.media;

import java.util.Comparator;

final class TitleDescComparator implements Comparator
{
   public int compare(Object object1, Object object2) {
        Track track = (Track)object1;
        Track track1 = (Track)object2;
        // Null tracks or titles go last; compare("Alpha", "Beta") is positive, so Beta comes
        // first.
        if (track == null || track.title == null)
            return track1 == null || track1.title == null ? 0 : 1;
        else
            return track1 != null && track1.title != null ? track1.title.compareTo(track.title) : -1;
    }
}
