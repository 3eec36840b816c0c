/*
 * One entry of the accent color picker: an accent index and whether choosing it requires a
 * purchase.
 */
package com.ixvivio.bpcommon.view;

final class ColorItem {
	
	int colorIndex;
	boolean needsPurchase;

	public ColorItem(int colorIndex, boolean isLocked) {
		this.colorIndex = colorIndex;
		this.needsPurchase = isLocked;
	}
	
}
