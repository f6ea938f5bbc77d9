/*
 * Default live status listener that prints only the online flag of the message's user to standard
 * output.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.app.AppImUserLiveStatusListener;
import com.miroro.imclient.message.category.user.ImUserLiveStatusMessage;

public class DummyAppImUserLiveStatusListener implements AppImUserLiveStatusListener {
    @Override
    public void onLiveStatusChanged(ImUserLiveStatusMessage message) {
        System.out.println("onLiveStatusChanged" + message.getUser().isOnline());
    }
}
