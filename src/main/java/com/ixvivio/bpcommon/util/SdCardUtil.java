package com.ixvivio.bpcommon.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

/** Utility class for SD card. */
public final class SdCardUtil {

    /** Filename filter to select audio files and non-hidden folders. */
    private static final FilenameFilter strictAudioFilter = new StrictAudioFileFilter();
    /** Filename filter to select files with a known audio extension. */
    private static final FilenameFilter audioFilter = new AudioFileFilter2();

    /** Returns the first existing directory listed in SECONDARY_STORAGE. */
    public static File getSecondaryStorage() {
        // SECONDARY_STORAGE holds colon-separated paths, and the first one that is an existing
        // directory is returned. For example, with "/mnt/a:/mnt/b" where only /mnt/b exists,
        // /mnt/b is returned. The result is null when the variable is unset or empty, or when no
        // listed path exists.
        String rawExternalStorage = System.getenv("SECONDARY_STORAGE");

        if (!TextUtils.isEmpty(rawExternalStorage)) {
            String[] rawStorageLocaltions = rawExternalStorage.split(":");
            for (String rawStorageLocaltion : rawStorageLocaltions) {
                File storageLocation = new File(rawStorageLocaltion);
                if (storageLocation.isDirectory()) {
                    return storageLocation;
                }
            }
        }

        return null;
    }

}
