/*
 * Notice about QQ verification carrying only a text content, reported under its own notify type.
 */
package com.miroro.imclient.message.category.chat.notify;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Notice about the QQ verification.
 */
public class ImQqverifyNotifyMessage extends ImMessage {

    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        // The class extends ImMessage directly, not ImUserChatMessage, so it carries none of the
        // fields that chat messages add.
        return ImMessageTypeConstant.TYPE_IM_QQ_VERIFY_NOTIFY_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImQqverifyNotifyMessage{content=" + content + "} " + super.toString();
    }
}
