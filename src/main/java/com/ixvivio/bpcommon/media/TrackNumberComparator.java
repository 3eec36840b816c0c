package com.ixvivio.bpcommon.media;

import java.util.Comparator;

/**
 * Ascending track number order (id2, filled from the MediaStore TRACK column).
 */
final class TrackNumberComparator implements Comparator
{
    public int compare(Object object1, Object object2) {
        Track track = (Track)object1;
        Track track1 = (Track)object2;
        return track.id2 < track1.id2 ? -1 : (track.id2 == track1.id2 ? 0 : 1);
    }
}
