/*
 * Holds the title and selection marker views of one menu row for reuse.
 */
package com.music.app.free.player.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class MenuViewHolder {
    TextView  title;
    ImageView selected;
}
