/*
 * Routes live status messages to the app's live status listener, which is fetched from
 * ImClientConfig on each call. getSupportedTypes names the one type this processor takes, and
 * process casts the message to ImUserLiveStatusMessage before handing it on.
 */
package com.miroro.imclient.message.category.user;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.message.dispatch.ImSpecificMessageProcessor;

/**
 * Hands live status messages to the app's live status listener instead of the message listener.
 */
public class ImUserLiveStatusMessageProcessor implements ImSpecificMessageProcessor {

    private static final String[] SUPPORTED_TYPES = { ImMessageTypeConstant.TYPE_USER_LIVE_STATUS_MESSAGE };

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        // The cast throws ClassCastException if an object of another class arrives under this
        // type.
        ImClientConfig.getUserLiveStatusListener().onLiveStatusChanged((ImUserLiveStatusMessage) message);
    }
}
