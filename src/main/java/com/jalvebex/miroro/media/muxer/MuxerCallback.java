/*
 * Receives notice when MuxerWriter starts its muxer and when it finishes writing.
 */
package com.jalvebex.miroro.media.muxer;

public interface MuxerCallback {
    void onStarted();
    void onFinished(String path);
}
