/*
 * Accepts a file name when its lowercased form ends in one of a fixed set of audio extensions,
 * judging only the name and never the file itself.
 */
package com.ixvivio.bpcommon.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/** Filename filter to select files with a known audio extension. */
final class AudioFileFilter2 implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        String fileName = filename.toLowerCase(Locale.getDefault());
        boolean result = fileName.endsWith(".mp3") || fileName.endsWith(".ogg") || fileName.endsWith(".wma")
                || fileName.endsWith(".mp4") || fileName.endsWith(".mp4a") || fileName.endsWith(".m4a")
                || fileName.endsWith(".3gp") || fileName.endsWith(".aac");
        // FLAC, WAV and TS names count only when AppUtils.hasIceCreamSandwich is set, so 'a.flac'
        // is rejected otherwise.
        if (AppUtils.hasIceCreamSandwich) {
            result = result || fileName.endsWith(".flac") || fileName.endsWith(".wav") || fileName.endsWith(".ts");
        }
        return result;
    }
}
