/*
 * Per-cell state for the album grid: title, art view, running art load, and the album id shown,
 * which is -1 before the first bind.
 */
package com.ixvivio.bpcommon.adapter;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;
import com.ixvivio.bpcommon.view.AsyncImageLoad;

final class AlbumHolder {
	GridTextView title;
	CachedImageView art;
	AsyncImageLoad artLoader;
	int artId = -1;
}
