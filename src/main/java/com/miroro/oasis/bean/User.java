/*
 * A user record holding identity and profile fields and a Meta of relationship state. uid,
 * nickname and avatar have setters, so callers can patch them in place; the rest is read-only. In
 * Meta only invited can change, and it is transient, so Java serialization drops it and a
 * deserialized user reads false.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * A user as the API answers it.
 */
public class User implements Serializable {
    private long uid;
    private String nickname;
    private String avatar;
    private String largeAvatar;
    private String audio;
    private String signature;
    private int gender;
    private int age;
    /**
     * birthDate is kept as a string alongside a separate int age; nothing here derives one from
     * the other.
     */
    private String birthDate;
    private int level;
    private Meta meta;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getLargeAvatar() { return largeAvatar; }
    public String getAudio() { return audio; }
    public String getSignature() { return signature; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getBirthDate() { return birthDate; }
    public int getLevel() { return level; }
    public Meta getMeta() { return meta; }

    public static class Meta implements Serializable {
        private int onlineState;
        private boolean subscribe;
        private boolean mutualSubscribe;
        private transient boolean invited;

        public int getOnlineState() { return onlineState; }
        public boolean isSubscribe() { return subscribe; }
        public boolean isMutualSubscribe() { return mutualSubscribe; }
        public boolean isInvited() { return invited; }
        public void setInvited(boolean invited) { this.invited = invited; }
    }
}
