/*
 * Carries one content event in a room: the author, an optional recipient, the room, a text body, a
 * numeric action code, medals, a point value, a creation time and a target key.
 * ImMicRoomContentMessageJsonDeserializer fills it from JSON, and getType returns the fixed type
 * string that ImMessageDispatcher uses for the processor lookup. A freshly built message has an
 * empty medal list and empty content and target key rather than null, though the setters store
 * whatever they are given.
 */
package com.miroro.imclient.message.category.mic.content;

import com.miroro.imclient.medal.ImMedal;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.mic.MicRoom;
import com.miroro.imclient.user.ImUser;

import java.util.ArrayList;
import java.util.List;

public class ImMicRoomContentMessage extends ImMessage {
    /**
     * Codes for the action field; the values are not contiguous, since 5, 6 and 7 have no constant
     * here.
     */
    public static final int ACTION_SYSTEM = 0;
    public static final int ACTION_CHANGE_GAME = 1;
    public static final int ACTION_QQ = 2;
    public static final int ACTION_CHAT = 3;
    public static final int ACTION_KICKOUT = 4;
    public static final int ACTION_LIKE = 8;
    public static final int ACTION_COMMENT = 9;
    public static final String TYPE_IM_MIC_ROOM_CONTENT_MESSAGE = "ImMicRoomContentMessage";
    private List<ImMedal> medalList = new ArrayList<>();
    private ImUser user;
    private MicRoom room;
    private String content = "";
    private long createdTime = 0L;
    private long point = 0L;
    /**
     * Defaults to 3, the same value as ACTION_CHAT, which also matches the deserializer's fallback
     * when the JSON has no action key.
     */
    private int action = 3;
    /**
     * Stays null unless the JSON carries a toUser object, so callers must check it before use.
     */
    private ImUser toUser;
    private String targetKey = "";

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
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

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public List<ImMedal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<ImMedal> medalList) {
        this.medalList = medalList;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    @Override
    public String toString() {
        return "ImMicRoomContentMessage{" +
                "medalList=" + medalList +
                ", user=" + user +
                ", room=" + room +
                ", content='" + content + '\'' +
                ", createdTime=" + createdTime +
                ", point=" + point +
                ", action=" + action +
                ", toUser=" + toUser +
                ", targetKey=" + targetKey +
                '}';
    }

    @Override
    public String getType() {
        return TYPE_IM_MIC_ROOM_CONTENT_MESSAGE;
    }
}
