/*
 * Orders PageInfo objects by ascending position, as the difference between the two positions.
 */
package com.ixvivio.bpcommon.view;

import java.util.Comparator;

final class PositionComparator implements Comparator {
	@Override
    public final int compare(Object first, Object second) {
		final PageInfo pageInfo0 = (PageInfo)first;
        final PageInfo pageInfo1 = (PageInfo)second;
        return pageInfo0.position - pageInfo1.position;
    }
}
