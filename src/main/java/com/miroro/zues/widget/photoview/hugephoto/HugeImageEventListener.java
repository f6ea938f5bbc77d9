package com.miroro.zues.widget.photoview.hugephoto;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Once a big image is ready, shows it as wide as the view, from its top: a long picture then
 * scrolls down instead of showing as a thin strip. A double tap zooms to twice that.
 */
public class HugeImageEventListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {
    private final SubsamplingScaleImageView view;

    public HugeImageEventListener(SubsamplingScaleImageView view) {
        this.view = view;
    }

    @Override
    public void onReady() {
        int width = view.getSWidth();
        int height = view.getSHeight();
        if (width <= 0 || height <= 0 || view.getWidth() <= 0) {
            return;
        }
        float fitWidth = (float) view.getWidth() / width;
        view.setDoubleTapZoomScale(fitWidth * 2);
        if ((float) height / width > (float) view.getHeight() / view.getWidth()) {
            view.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            view.setScaleAndCenter(fitWidth, new PointF(width / 2f, 0));
        }
    }
}
