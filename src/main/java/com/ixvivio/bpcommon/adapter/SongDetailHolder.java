/*
 * Views and playing flag of a song detail row.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.TextView;

final class SongDetailHolder {
	boolean playing;
	TextView title;
	TextView artist;
	TextView duration;
}
