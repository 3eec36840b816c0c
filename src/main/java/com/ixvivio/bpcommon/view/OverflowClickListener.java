/*
 * Single-method callback that receives the clicked view through onOverflowClick.
 */
package com.ixvivio.bpcommon.view;

import android.view.View;

public interface OverflowClickListener {

	public void onOverflowClick(View v);
	
}
