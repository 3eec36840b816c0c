/*
 * Plain holder for one pager page's item, position, width factor, offset and scroll flag.
 */
package com.ixvivio.bpcommon.view;

final class PageInfo {
	Object item;
    int position;
    float widthFactor;
    float offset;
    boolean scrolling;
}
