package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Chat message of a kind this client does not know; content holds the server's tip for it.
 */
public class ImUserUnSupportChatMessage extends ImUserChatMessage {

    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.IM_USER_UN_SUPPORT_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserUnSupportChatMessage{content=" + content + "} " + super.toString();
    }
}
