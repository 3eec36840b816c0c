/*
 * Lists remote album entries as rows with two text lines and a thumbnail. getView fills a new or
 * recycled row, then looks up the thumbnail in ThumbnailCache under the key album.b + album.a. On
 * a miss it shows the placeholder and, when album.a() is true, queues a ThumbnailDownloadTask on
 * AppUtils.singleThreadExecutor. That task stores its result in the same map under the same key
 * and posts it onto the view, so a later bind of the album finds it cached.
 */
package com.ixvivio.bpcommon.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.AppUtils;
import com.ixvivio.bpcommon.util.TypefaceManager;
import com.ixvivio.bpcommon.util.view.BitmapWrapperDrawable;
import com.ixvivio.bpcommon.view.DefaultImages;
import com.music.app.free.player.R;

public final class LastFmAlbumAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private fm.last.api.b[] albums;
    private Typeface typeface;
    /**
     * Shared by every download task this adapter starts, and the place where their finished
     * drawables land.
     */
    private ThumbnailCache thumbnailCache;
    private BitmapWrapperDrawable placeholder;

    public LastFmAlbumAdapter(Activity context, fm.last.api.b[] albums) {
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
        this.typeface = TypefaceManager.getRegularTypeface(context);
        this.placeholder = DefaultImages.getSmallAlbumImage(context);

        this.thumbnailCache = new ThumbnailCache(context);
    }

    @Override
    public final int getCount() {
        return this.albums != null ? this.albums.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        return (this.albums != null && position < this.albums.length) ? this.albums[position] : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView, artistView;
        ImageView artView;
        final AlbumViewHolder holder;
        // A recycled row is reused without a tag check; every row this adapter inflates gets an
        // AlbumViewHolder.
        if (convertView == null) {
            // With no inflater the method returns null, since convertView is null on this path.
            if (this.inflater == null) {
                return convertView;
            }

            convertView = this.inflater.inflate(R.layout.listitem_song_big, null);

            holder = new AlbumViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_singlesong_title);
            titleView = holder.titleView;
            holder.artistView = (TextView) convertView.findViewById(R.id.tv_singlesong_artist);
            artistView = holder.artistView;
            holder.artView = (ImageView) convertView.findViewById(R.id.img_songlist_art);
            artView = holder.artView;
            titleView.setTypeface(this.typeface);
            artistView.setTypeface(this.typeface);

            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
            titleView = holder.titleView;
            artistView = holder.artistView;
            artView = holder.artView;
        }


        final fm.last.api.b album = this.albums[position];
        // A null entry leaves the row showing whatever it was last bound to.
        if (album != null) {
            titleView.setText(album.b);
            artistView.setText(album.a);

            // Deactivates the download started for the row's previous album, so that task does not
            // post its image onto this reused row; if it has not begun yet, it returns without
            // downloading.
            if (holder.loadTask != null) {
                holder.loadTask.active = false;
                holder.loadTask = null;
            }

            // The key must match the one ThumbnailDownloadTask writes: album.b followed directly
            // by album.a, with no separator.
            Drawable drawable = (Drawable)this.thumbnailCache.bitmaps.get(album.b + album.a);
            if (drawable != null) {
                artView.setImageDrawable(drawable);
            } else {
                artView.setImageDrawable(this.placeholder);
                // A download starts only when album.a() is true; otherwise the placeholder stays.
                if ((album.a()) && (this.thumbnailCache != null)) {
                    final ThumbnailCache cache = this.thumbnailCache;
                    final ImageView imageView = artView;
                    final ThumbnailDownloadTask loader = new ThumbnailDownloadTask(cache, cache.context, album, imageView);

                    // The task is kept on the holder so that rebinding the row can deactivate it.
                    AppUtils.singleThreadExecutor.execute(loader);
                    holder.loadTask = loader;
                }
            }
        }

        return convertView;
    }
}
