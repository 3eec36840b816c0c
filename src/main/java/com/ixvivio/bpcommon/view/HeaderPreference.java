/*
 * Styles the bound preference row as a header: it takes the action bar color and a 6 dp elevation,
 * or loses its background when transparent windows are enabled. The bound view is kept so
 * applyHeaderStyle can restyle it later; before the first bind that call does nothing.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.UiPreferences;
import com.ixvivio.bpcommon.util.view.ViewThemeUtils;
import com.music.app.free.player.R;

/** Preference supplying a header for a Preference group. */
public class HeaderPreference extends Preference {

	private View headerView;

	public HeaderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		return view;
	}

	public final void applyHeaderStyle() {
		if (headerView != null) {
			if (!UiPreferences.isTransparentWindows(getContext())) {
				int color = ViewThemeUtils.getActionBarColor(getContext());
				headerView.setBackgroundColor(color);
				ViewCompat.setElevation(headerView, AppUtils.dpToPixels(6, getContext()));
			} else {
				headerView.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		headerView = view;
		applyHeaderStyle();
		TextView titleView = (TextView) view.findViewById(R.id.title);
		if (titleView != null) {
			int titleRes = 0;
			// getTitleRes is only called on API 14 and up; a nonzero id sets the text from the
			// resource, otherwise the title text is used.
			if (Build.VERSION.SDK_INT >= 14) {
				titleRes = getTitleRes();
			}
			if (titleRes != 0) {
				titleView.setText(titleRes);
			} else {
				titleView.setText(getTitle());
			}
		}
	}

}
