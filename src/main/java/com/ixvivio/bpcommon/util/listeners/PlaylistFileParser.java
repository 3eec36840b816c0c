package com.ixvivio.bpcommon.util.listeners;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads M3U and PLS playlist files and writes M3U text. */
public final class PlaylistFileParser {

	private PlaylistFileParser() {}

	/**
	 * Reads the playlist file at the path. A file starting with "[playlist]" is read as PLS (its
	 * FileN= entries), any other as M3U (every line that is not empty and not a # comment).
	 */
	public static ParsedPlaylist parse(String filePath) throws IOException {
		List<String> entries = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
		try {
			boolean pls = false;
			boolean first = true;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				if (line.length() == 0) {
					continue;
				}
				if (first) {
					first = false;
					pls = line.equalsIgnoreCase("[playlist]");
					if (pls) {
						continue;
					}
				}
				if (pls) {
					int eq = line.indexOf('=');
					if (eq > 4 && line.regionMatches(true, 0, "File", 0, 4)) {
						entries.add(line.substring(eq + 1).trim());
					}
				} else if (line.charAt(0) != '#') {
					entries.add(line);
				}
			}
		} finally {
			reader.close();
		}
		return new ParsedPlaylist(entries.toArray(new String[entries.size()]));
	}

	/** Writes the entries (paths or file names) as M3U text, one per line. */
	public static String format(List entries) {
		StringBuilder text = new StringBuilder();
		for (Object entry : entries) {
			text.append(entry).append('\n');
		}
		return text.toString();
	}
}
