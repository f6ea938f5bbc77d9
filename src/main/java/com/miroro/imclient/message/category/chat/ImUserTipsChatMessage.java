/*
 * Tip line inside a chat, carrying only a text content and the tips chat type from getType.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessageTypeConstant;

/**
 * Tip line shown in a chat.
 */
public class ImUserTipsChatMessage extends ImUserChatMessage {

    /**
     * Starts empty, so a tip whose text was never set reads and prints as an empty string.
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
        return ImMessageTypeConstant.TYPE_IM_USERTIPS_CHAT_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImUserTipsChatMessage{content=" + content + "} " + super.toString();
    }
}
