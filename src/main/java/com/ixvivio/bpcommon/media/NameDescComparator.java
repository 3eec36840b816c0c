/*
 * Sorts media items by title in descending, case-sensitive order by comparing the second title
 * against the first.
 */
package com.ixvivio.bpcommon.media;

import java.util.Comparator;

final class NameDescComparator implements Comparator
{
    public int compare(Object object1, Object object2) {
        MediaItem dataitem = (MediaItem)object1;
        MediaItem dataitem1 = (MediaItem)object2;
        // Null items and null titles go last; compare("Jazz", "Rock") is positive, so Rock comes
        // first.
        if (dataitem == null || dataitem.title == null)
            return dataitem1 == null || dataitem1.title == null ? 0 : 1;
        else
            return dataitem1 != null && dataitem1.title != null ? dataitem1.title.compareTo(dataitem.title) : -1;
    }
}
