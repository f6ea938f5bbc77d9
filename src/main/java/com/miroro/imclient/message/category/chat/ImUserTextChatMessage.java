/*
 * Plain text chat message; its content starts empty, and getType gives the text chat type.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Chat message with a text.
 */
public class ImUserTextChatMessage extends ImUserChatMessage {

    /**
     * Empty, not null, until set, so callers may read it without a null check.
     */
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_USER_TEXT_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserTextChatMessage{content=" + content + "} " + super.toString();
    }
}
