/*
 * Live status of one user, with a status number, a flag for whether to show it, and the user.
 * getType returns the type that ImUserLiveStatusMessageProcessor claims, so these messages go to
 * the live status listener.
 */
package com.miroro.imclient.message.category.user;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.user.ImUser;

/**
 * Live status of a user; notify tells whether to show it.
 */
public class ImUserLiveStatusMessage extends ImMessage {

    /**
     * Defaults to 100 rather than zero; a message whose status was never set reads 100.
     */
    private int status = 100;
    private boolean notify;
    /**
     * Null until setUser is called.
     */
    private ImUser user;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_LIVE_STATUS_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserLiveStatusMessage{status=" + status + ", notify=" + notify + ", user=" + user + "} " + super.toString();
    }
}
