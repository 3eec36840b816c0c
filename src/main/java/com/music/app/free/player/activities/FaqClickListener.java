/*
 * Opens an in-app web dialog titled "FAQ" on top of the about screen when its view is tapped.
 */
package com.music.app.free.player.activities;

import android.view.View;

import com.ixvivio.bpcommon.util.MediaDialogs;

final class FaqClickListener implements View.OnClickListener {
    final AboutActivity activity;
    
    FaqClickListener(AboutActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        MediaDialogs.showWebDialog(this.activity, "http://help.example/Faq.html", "FAQ");
    }
}
