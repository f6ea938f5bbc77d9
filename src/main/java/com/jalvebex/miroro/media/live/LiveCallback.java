/*
 * Receives stream start, per-frame, error and stop notifications from LiveThread.
 */
package com.jalvebex.miroro.media.live;

public interface LiveCallback {
    void onStart();
    void onFrame(short inType);
    void onError(int inCode);
    void onStop();
}
