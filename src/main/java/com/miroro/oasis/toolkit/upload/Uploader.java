/*
 * Abstract base whose subclasses implement upload and report results to the listener from
 * setListener, passing callbackTag, which this base never assigns.
 */
package com.miroro.oasis.toolkit.upload;

import android.content.Context;

public abstract class Uploader {
    private Context context = null;
    protected UploadListener listener = null;
    protected Object callbackTag = null;

    public Uploader(Context context) {
        this.context = context;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public abstract void upload(String path, Object token, Object config);

    public interface UploadListener {
        void onSuccess(Object callbackTag, Object result);

        void onFailure(Object callbackTag, Object error);
    }
}
