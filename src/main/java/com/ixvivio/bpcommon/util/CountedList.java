package com.ixvivio.bpcommon.util;

import java.util.List;

/**
 * A list together with a count.
 */
public final class CountedList {
    public final List items;
    /**
     * Stored as given; it is not derived from items.size().
     */
    public final int count;

    public CountedList(List items, int count) {
        this.items = items;
        this.count = count;
    }
}
