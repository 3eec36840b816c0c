/*
 * Accepts directories unless their name starts with a dot, and accepts other entries only when
 * their lowercased name ends in a known audio extension.
 */
package com.ixvivio.bpcommon.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/** Filename filter to select audio files and non-hidden folders. */
final class StrictAudioFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        File f = new File(dir, filename);
        // The directory check asks the file system, so a folder named 'x.mp3' is judged as a
        // directory. For directories, 'Music' passes and '.thumbnails' doesn't.
        if (f.isDirectory()) {
            // Ensure dot files are dismissed..
            boolean accepted = true;
            // An empty name is accepted, since there is no first character to test.
            if (filename.length() > 0) {
                accepted = filename.charAt(0) != '.';
            }
            return accepted;
        }
        String fileName = filename.toLowerCase(Locale.getDefault());
        boolean result = fileName.endsWith(".mp3") || fileName.endsWith(".ogg") || fileName.endsWith(".wma")
                || fileName.endsWith(".mp4") || fileName.endsWith(".mp4a") || fileName.endsWith(".m4a")
                || fileName.endsWith(".3gp") || fileName.endsWith(".aac");
        if (AppUtils.hasIceCreamSandwich) {
            result = result || fileName.endsWith(".flac") || fileName.endsWith(".wav") || fileName.endsWith(".ts");
        }
        return result;
    }
}
