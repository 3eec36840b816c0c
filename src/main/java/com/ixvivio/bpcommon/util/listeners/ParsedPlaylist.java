package com.ixvivio.bpcommon.util.listeners;

/** Result of reading a playlist file: the track paths in file order. */
public final class ParsedPlaylist {

	public final String[] entries;

	public ParsedPlaylist(String[] entries) {
		this.entries = entries;
	}
}
