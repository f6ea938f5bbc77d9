/*
 * Callback for reporting client state changes as a code and a message.
 */
package com.miroro.imclient.app;

public interface AppImClientStateListener {
    void onStateChanged(int stateCode, String stateMessage);
}
