/*
 * Chat message that carries a pocket id and a url, and reports its type with a fixed name string.
 */
package com.miroro.imclient.message.category.chat;

public class ImUserPocketChatMessage extends ImUserChatMessage {

    /**
     * getType returns this string, which identifies the message as this type.
     */
    public static final String TYPE_USER_POCKET_CHAT_MESSAGE = "ImUserPocketChatMessage";

    private int pocketId = 0;
    private String url = "";

    public int getPocketId() {
        return pocketId;
    }

    public void setPocketId(int pocketId) {
        this.pocketId = pocketId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // The parent's toString is appended so that the shared chat fields also appear.
        return "ImUserPocketChatMessage{" +
                "pocketId=" + pocketId +
                ", url='" + url + '\'' +
                '}' + super.toString();
    }

    @Override
    public String getType() {
        return TYPE_USER_POCKET_CHAT_MESSAGE;
    }
}
