/*
 * A user as the IM server describes it. Ids that can be absent start at -1, strings start empty,
 * and counts and flags start at zero or false, so a user read before any setter runs has defined
 * values. Getters and setters are plain, with no checks, and toString lists every field.
 */
package com.miroro.imclient.user;

/**
 * A user as the IM server describes it.
 */
public class ImUser {

    /**
     * uid, age and roomId start at -1, so a value that was never set reads -1 and differs from a
     * set zero.
     */
    private long uid = -1;
    private String nickname = "";
    private String avatar = "";
    private String signature = "";
    /**
     * Gender is free text: any string, including null, is stored as given.
     */
    private String gender = "";
    private int age = -1;
    /**
     * An int, the same type as MicRoom's roomId.
     */
    private int roomId = -1;
    private int fansCount;
    private boolean professional;
    private boolean online;
    /**
     * A long, as in ImMicRoomApplyNotifyMessage, so it can hold values beyond the int range.
     */
    private long point;
    private boolean subscribe;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public boolean isProfessional() {
        return professional;
    }

    public void setProfessional(boolean professional) {
        this.professional = professional;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public String toString() {
        return "ImUser{uid=" + uid + ", nickname=" + nickname + ", avatar=" + avatar + ", signature=" + signature + ", gender=" + gender + ", age=" + age + ", roomId=" + roomId + ", fansCount=" + fansCount + ", professional=" + professional + ", online=" + online + ", point=" + point + ", subscribe=" + subscribe + "}";
    }
}
