package com.ixvivio.bpcommon.util;

/** Provider for a Last.fm Client instance. */
public final class LastFmClientProvider {
    private static fm.last.api.e instance;

    /** Get a Last.fm Client instance */
    public static fm.last.api.e getClient() {
        // Created on the first call; the same instance is returned afterwards.
        if (instance == null) {
            instance = new fm.last.api.a.e(System.getProperty("lastfm.baseurl", "https://ws.audioscrobbler.com/2.0/"),
                    "YOUR_LASTFM_API_KEY", "YOUR_LASTFM_API_SECRET");
        }
        return instance;
    }
}
