/*
 * Read-only sender profile attached to each DanmuMessageBean: uid, nickname, avatar string, gender
 * code and a click value.
 */
package com.miroro.oasis.bean.DanmuBeans;

public class DanmuUserBean {

    private long uid;
    private String nickname;
    private String avatar;
    private int gender;
    private int click;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getClick() {
        return click;
    }

    /**
     * Prints every field except click, which is readable only through getClick.
     */
    @Override
    public String toString() {
        return "DanmuUserBean{" +
                "uid=" + uid +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", gender=" + gender +
                '}';
    }
}
