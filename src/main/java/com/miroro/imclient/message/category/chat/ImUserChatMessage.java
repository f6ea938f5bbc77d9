/*
 * Abstract base for one-to-one chat messages, holding the sender, the receiving uid, an id, a new
 * flag, a creation time and the relation and settings codes. Concrete chat types extend it and
 * supply getType, and the chat deserializers fill these fields through ChatMessageMapper before
 * adding their own.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.user.ImUser;

public abstract class ImUserChatMessage extends ImMessage {

    /**
     * -1 stands for an id that has not been assigned yet.
     */
    private long id = -1;
    /**
     * Starts as an empty ImUser, so getUser returns an object even before any setUser call.
     */
    private ImUser user = new ImUser();
    private long toUid = -1;
    private boolean isNew = false;
    private long createdTime = 0;
    /**
     * Starts at 0, which matches RELATION_STRANGER in ImUserChatMessageConstant, not
     * RELATION_UNSET (-1).
     */
    private int relation = 0;// 关系
    /**
     * Starts at 0, which matches SETTINGS_NORMAL, not SETTINGS_UNSET (-1).
     */
    private int settings = 0;// 消息设置

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getSettings() {
        return settings;
    }

    public void setSettings(int settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        // The text is followed by the parent's toString, so the inherited ImMessage fields also
        // appear.
        return "ImUserChatMessage{" +
                "id=" + id +
                ", user=" + user +
                ", toUid=" + toUid +
                ", isNew=" + isNew +
                ", createdTime=" + createdTime +
                ", relation=" + relation +
                ", settings=" + settings +
                "} " + super.toString();
    }
}
