package com.ixvivio.bpcommon.media;

import java.util.Comparator;

/**
 * Orders tracks by album, then artist, then ascending track number. A missing album or artist
 * sorts last at its level.
 */
final class AlbumArtistComparator implements Comparator
{
    public int compare(Object object, Object object2)
    {
        Track track1 = (Track)object;
        Track track2 = (Track)object2;
        if(track1 == null || track1.album == null) {
            return (track2 == null || track2.album == null) ? 0 : 1;
        } else {
            if(track2 == null || track2.album == null) {
                return -1;
            } else {
                int result = track1.album.compareTo(track2.album);
                // Tracks that share an album name are split by artist before the track number is
                // used.
                if(result == 0) {
                    // same album
                    if(track1 == null || track1.artist == null) {
                        return (track2 == null || track2.artist == null) ? 0 : 1;
                    } else if(track2 == null || track2.artist == null) {
                        return -1;
                    } else {
                        result = track1.artist.compareTo(track2.artist);
                        if(result == 0) {
                            // same artist
                            if(track2.trackNumber > track1.trackNumber)
                                return -1;
                            else if(track2.trackNumber == track1.trackNumber)
                                return 0;
                            else
                                return 1;
                        } else {
                            // different artist
                            return result;
                        }
                    }
                } else {
                    // different album
                    return result;
                }
            }
        }
    }
}
