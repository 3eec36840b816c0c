/*
 * Pairs a string resource id, used as the visible label, with the ordering text that option
 * applies.
 */
package com.ixvivio.bpcommon.util;

/** Represents a sort option. */
public final class SortOption {
	public final String orderClause;
	public final int labelResId;
	
	public SortOption(final int labelResId, String orderClause) {
		this.labelResId = labelResId;
		this.orderClause = orderClause;
	}
}
