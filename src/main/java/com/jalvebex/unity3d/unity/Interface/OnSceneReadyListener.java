/*
 * Callback with no arguments, signalling that a scene is ready.
 */
package com.jalvebex.unity3d.unity.Interface;

public interface OnSceneReadyListener {
    void onScenceReady();
}
