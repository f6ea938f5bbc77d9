/*
 * Carries a notice that a chat is blocked: which chat it is (chat type and target key), the text
 * to show, when it was created, a numeric code and an optional user. It is a plain message value.
 * getType gives the barrier type constant, and toString appends the base message's own text after
 * these fields.
 */
package com.miroro.imclient.message.category.barrier;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.user.ImUser;

/**
 * Notice that a chat is blocked; code tells why.
 */
public class ImChatBarrierMessage extends ImMessage {

    private long id;
    private int chatType;
    /**
     * String fields start empty rather than null, so readers can use them without a null check
     * until a setter is passed null.
     */
    private String targetKey = "";
    private String content = "";
    private long createdTime;
    private int code;
    /**
     * Has no default: it stays null until setUser is called, and toString then prints user=null.
     */
    private ImUser user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    @Override
    public String getType() {
        return ImMessageTypeConstant.TYPE_IM_CHAT_BARRIER_MESSAGE;
    }

    @Override
    public String toString() {
        return "ImChatBarrierMessage{id=" + id + ", chatType=" + chatType + ", targetKey=" + targetKey + ", content=" + content + ", createdTime=" + createdTime + ", code=" + code + ", user=" + user + "} " + super.toString();
    }
}
