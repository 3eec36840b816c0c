package com.ixvivio.bpcommon.util;

/** Represents a sort option choice. */
public final class SortChoice {
	final String label, key, extra;
	final boolean enabled;
	
	/** Create a new sort choice */
	public SortChoice(String name, String extra, String key) {
		// enabled defaults to false.
		this(name, extra, key, false);
	}
	
	/** Create a new sort choice */
    public SortChoice(String name, String extra, String key, boolean enabled) {
		this.label = name;
		this.key = key;
		this.extra = extra;
		this.enabled = enabled;
	}
}
