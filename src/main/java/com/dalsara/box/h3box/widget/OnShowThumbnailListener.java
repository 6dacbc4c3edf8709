/*
 * PlayerView.showThumbnail calls this at once with its own ImageView, so the implementer only
 * loads a picture into that view.
 */
package com.dalsara.box.h3box.widget;

import android.widget.ImageView;

/**
 * Fills the thumbnail that PlayerView shows until playback starts.
 */
public interface OnShowThumbnailListener {
    void onShowThumbnail(ImageView ivThumbnail);
}
