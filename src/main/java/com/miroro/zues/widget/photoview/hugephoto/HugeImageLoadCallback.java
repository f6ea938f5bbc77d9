/*
 * Lifecycle callbacks a loader uses to report a download: start, progress, completion on either
 * the UI or a worker thread, finish and failure, with the expected thread marked on each method.
 */
package com.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.io.File;

public interface HugeImageLoadCallback {

    /**
     * 开始加载
     */
    @WorkerThread
    void onStart();

    /**
     * 显示进度
     */
    @WorkerThread
    void onProgress(int per);

    /**
     * 加载完成
     */
    @UiThread
    void onLoaded(File targetFile, boolean isGif);

    /**
     * 加载完成，在工作线程回调
     */
    @WorkerThread
    void onLoadedInBackground(File targetFile, boolean isGif);

    /**
     * 停止加载
     */
    @WorkerThread
    void onFinish();

    /**
     * 加载失败
     */
    @WorkerThread
    void onFailure();
}
