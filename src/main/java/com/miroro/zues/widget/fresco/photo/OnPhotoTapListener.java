package com.miroro.zues.widget.fresco.photo;

import android.view.View;

/**
 * Told of a single tap on a photo.
 */
public interface OnPhotoTapListener {
    /**
     * @param x where the tap fell, as a fraction of the view's width (0..1)
     * @param y the same for the height
     */
    void onPhotoTap(View view, float x, float y);
}
