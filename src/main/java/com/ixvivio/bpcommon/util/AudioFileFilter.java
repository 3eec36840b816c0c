/*
 * Accepts a file name when its lowercase form ends in one of a fixed set of audio or playlist
 * extensions, and ignores the directory.
 */
package com.ixvivio.bpcommon.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class AudioFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		String filename = name.toLowerCase(Locale.getDefault());
		// The flac and wav endings count only when AppUtils.hasIceCreamSandwich is true.
		return filename.endsWith(".mp3") || filename.endsWith(".wma")
				|| filename.endsWith(".opus") || filename.endsWith(".mkv")
				|| filename.endsWith(".ogg") || filename.endsWith(".m3u")
				|| filename.endsWith(".3gp") || filename.endsWith(".aac")
				|| AppUtils.hasIceCreamSandwich
						&& (filename.endsWith(".flac") || filename.endsWith(".wav"));

	}

}
