/*
 * Resets the given Attacher to scale 1 when a load's final image is set. Build it with the view's
 * getPhotoAttacher() and pass it to setPhotoHierarchyHolder before setPhotoUri, which uses it as
 * the controller listener.
 */
package com.miroro.zues.widget.fresco.photo;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Listens to a PhotoDraweeView's loads: each new image starts unzoomed.
 */
public class PhotoHierarchyHolder extends BaseControllerListener<ImageInfo> {
    private final PhotoDraweeView.Attacher attacher;

    public PhotoHierarchyHolder(PhotoDraweeView.Attacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        attacher.reset();
    }
}
