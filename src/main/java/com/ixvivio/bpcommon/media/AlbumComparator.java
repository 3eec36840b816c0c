package com.ixvivio.bpcommon.media;

import java.util.Comparator;

/**
 * Orders tracks by album name, then by track number within an album. Tracks that are null or
 * have no album sort last.
 */
final class AlbumComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        Track track1 = (Track)object1;
        Track track2 = (Track)object2;
        int result;
        if (track1 == null || track1.album == null) {
            result = (track2 == null || track2.album == null) ? 0 : 1;
        } else {
            if (track2 == null || track2.album == null) {
                result = -1;
            } else {
                result = track1.album.compareTo(track2.album);
                // Ties on album name fall back to ascending track number, so track 3 comes before 7.
                if (result == 0) {
                    // same album
                    if (track2.trackNumber > track1.trackNumber)
                        result = -1;
                    else if (track2.trackNumber == track1.trackNumber)
                        result = 0;
                    else
                        result = 1;
                }
            }
        }
        return result;
    }
}
