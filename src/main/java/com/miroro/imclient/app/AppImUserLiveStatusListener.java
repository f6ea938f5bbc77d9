/*
 * Callback that receives a user live status message when that status changes.
 */
package com.miroro.imclient.app;

import com.miroro.imclient.message.category.user.ImUserLiveStatusMessage;

public interface AppImUserLiveStatusListener {
    void onLiveStatusChanged(ImUserLiveStatusMessage message);
}
