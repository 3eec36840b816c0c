/*
 * Holds one LastFmAlbumAdapter row's views and its running thumbnail download task.
 */
package com.ixvivio.bpcommon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AlbumViewHolder
{
  TextView artistView;
  ImageView artView;
  ThumbnailDownloadTask loadTask;
  TextView titleView;
}
