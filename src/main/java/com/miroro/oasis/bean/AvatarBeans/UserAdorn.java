/*
 * Mutable holder for adornment state keyed by uid: three strings named adorn, basic and avatar, a
 * display flag, the adornment list, a Rec of cover and url strings, and a pet list. Every field
 * has both a getter and a setter, so instances can be built one field at a time.
 */
package com.miroro.oasis.bean.AvatarBeans;

import java.util.List;

public class UserAdorn {
    private long uid;
    private String adorn;
    private String basic;
    private String avatar;
    /**
     * Primitive, so it reads false until set, and isDisplay never returns null.
     */
    private boolean display;
    private List<AvatarGriddingOption> adornList;
    private Rec rec;
    /**
     * The same element type that AvatarPetUseResponse.Data lists; here it is null until
     * setUserPetList is called.
     */
    private List<UserPet> userPetList;

    public List<UserPet> getUserPetList() {
        return userPetList;
    }

    public void setUserPetList(List<UserPet> userPetList) {
        this.userPetList = userPetList;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAdorn() {
        return adorn;
    }

    public void setAdorn(String adorn) {
        this.adorn = adorn;
    }

    public String getBasic() {
        return basic;
    }

    public void setBasic(String basic) {
        this.basic = basic;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public Rec getRec() {
        return rec;
    }

    public void setRec(Rec rec) {
        this.rec = rec;
    }

    public List<AvatarGriddingOption> getAdornList() {
        return adornList;
    }

    public void setAdornList(List<AvatarGriddingOption> adornList) {
        this.adornList = adornList;
    }

    /**
     * Rec exposes its two fields publicly as well as through accessors, so writes can bypass the
     * setters.
     */
    public static class Rec {
        public String cover;
        public String url;

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Prints uid, adorn, basic, avatar, display and adornList; rec and userPetList are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "UserAdorn{" +
                "uid=" + uid +
                ", adorn='" + adorn + '\'' +
                ", basic='" + basic + '\'' +
                ", avatar='" + avatar + '\'' +
                ", display=" + display +
                ", adornList=" + adornList +
                '}';
    }
}
