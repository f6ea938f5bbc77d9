/*
 * Default state listener that only prints each state code and message to standard output, taking
 * no other action.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.app.AppImClientStateListener;

public class DummyAppImClientStateListener implements AppImClientStateListener {
    @Override
    public void onStateChanged(int stateCode, String stateMessage) {
        System.out.println("[DummyAppImClientStateListener]: stateCode:" + stateCode + ". stateMessage:" + stateMessage);
    }
}
