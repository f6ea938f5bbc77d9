/*
 * Notice that a user asks to join a mic: the applicant, creation and expiry times, the apply and
 * mic ids, a tips text and a point value. No code here compares the two times; they are stored as
 * given.
 */
package com.miroro.imclient.message.category.mic.apply;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.user.ImUser;

/**
 * Request of a user to join a mic, valid until expiredTime.
 */
public class ImMicRoomApplyNotifyMessage extends ImMessage {

    /**
     * Null until set; toString then prints user=null.
     */
    private ImUser user;
    private long createdTime;
    private long expiredTime;
    private long applyId;
    private long micId;
    private String tips = "";
    /**
     * A long, like the point field of ImUser.
     */
    private long point;

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public void setMicId(long micId) {
        this.micId = micId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    @Override
    public String getType() {
        // Literal type name, not a constant from ImMessageTypeConstant.
        return "ImMicRoomApplyNotifyMessage";
    }

    @Override
    public String toString() {
        return "ImMicRoomApplyNotifyMessage{user=" + user + ", createdTime=" + createdTime + ", expiredTime=" + expiredTime + ", applyId=" + applyId + ", micId=" + micId + ", tips=" + tips + ", point=" + point + "} " + super.toString();
    }
}
