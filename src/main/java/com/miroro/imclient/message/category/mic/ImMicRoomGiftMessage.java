/*
 * Holds one gift event in a room as a plain mutable value: the sending and receiving users, the
 * gift, the room, a combo count, a point value and a creation time.
 * ImMicRoomGiftMessageJsonDeserializer fills every field from a JSON object, and getType returns
 * the fixed type string for this kind of message.
 */
package com.miroro.imclient.message.category.mic;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.user.ImUser;

public class ImMicRoomGiftMessage extends ImMessage {
    /**
     * Value returned by getType, which ImMessageDispatcher passes to
     * ImMessageProcessorRegistry.getProcessor as the lookup key.
     */
    public static final String TYPE_IM_MIC_GIFT_MESSAGE = "ImMicGiftMessage";
    private ImUser fromUser;
    private ImUser toUser;
    /**
     * Starts at 1, but the deserializer always overwrites it with the JSON "combo" value.
     */
    private int combo = 1;
    private MicGift gift;
    private MicRoom room;
    /**
     * point and createdTime stay 0 when the JSON lacks those keys, because the deserializer reads
     * them with optLong and a fallback of 0.
     */
    private long point = 0;
    private long createdTime = 0;

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public MicGift getGift() {
        return gift;
    }

    public void setGift(MicGift gift) {
        this.gift = gift;
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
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

    @Override
    public String toString() {
        return "ImMicRoomGiftMessage{" +
                "fromUser=" + fromUser +
                ", toUser=" + toUser +
                ", gift=" + gift +
                ", room=" + room +
                ", point=" + point +
                ", combo=" + combo +
                ", createdTime=" + createdTime +
                '}';
    }

    @Override
    public String getType() {
        return TYPE_IM_MIC_GIFT_MESSAGE;
    }
}
