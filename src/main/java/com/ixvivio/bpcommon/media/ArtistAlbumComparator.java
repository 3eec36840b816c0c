package com.ixvivio.bpcommon.media;

import java.util.Comparator;

/**
 * Orders tracks by artist, then album, then ascending track number. A null track or a missing
 * artist sorts last.
 */
final class ArtistAlbumComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        Track track1 = (Track)object1;
        Track track2 = (Track)object2;
        int result;
        if (track1 == null || track1.artist == null) {
            result = (track2 == null || track2.artist == null) ? 0 : 1;
        } else {
            if (track2 == null || track2.artist == null) {
                result = -1;
            } else {
                // String.compareTo is case-sensitive, so "Zed" sorts before "abba".
                result = track1.artist.compareTo(track2.artist);
                if (result == 0) {
                    // same artist
                    if (track1.album == null) {
                        // Unlike the artist level, a missing album sorts before a present one
                        // here, so a null album against "Abbey Road" gives -1.
                        result = track2.album == null ? 0 : -1;
                    } else {
                        if (track2.album != null) {
                            result = track1.album.compareTo(track2.album);
                            // Track numbers are compared rather than subtracted, so extreme values
                            // cannot overflow; track 3 against track 7 gives -1.
                            if (result == 0) {
                                // same album
                                if (track2.trackNumber > track1.trackNumber)
                                    result = -1;
                                else if (track2.trackNumber == track1.trackNumber)
                                    result = 0;
                                else
                                    result = 1;
                            }
                        } else {
                            // Mirror of the case above: a present album against a missing one
                            // gives 1.
                            result = 1;
                        }
                    }
                }
            }
        }

        return result;
    }
}
