/*
 * Home page card with a name, cover, display style, type, target key, description and a Meta of
 * extra details such as a game id, user, tags, adornment and a subscribe flag. Every field in the
 * card and in Meta has a setter, so cards can be built in code as well as read. Unlike
 * HomeNavItemBean, it is not Serializable.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.AvatarBeans.UserAdorn;

import java.util.List;

public class HomePageCard {
    private String name;
    private String cover;

    /**
     * 展示形式
     * 枚举：1 普通图标展示， 2 列表展示, 3轮播展示，4榜单展示，5新人扶持特殊样式
     */
    private int style = 1;

    private int type = 0;

    private String targetKey;

    private String desc;

    /**
     * meta starts as an empty Meta, so getMeta on a new card returns a non-null value until
     * setMeta or other code replaces it.
     */
    private Meta meta = new Meta();

    /**
     * Meta is an inner class, so a new Meta must be created through a HomePageCard instance, as in
     * card.new Meta(). Its gameId, adornmentType and adornmentSubType are 0 and subscribe is false
     * until set.
     */
    public class Meta {
        private int gameId;
        private List<String> userTags;
        private User user;
        private UserAdorn adorn;
        private int adornmentType;
        private int adornmentSubType;
        private boolean subscribe;

        public boolean isSubscribe() {
            return subscribe;
        }

        public void setSubscribe(boolean subscribe) {
            this.subscribe = subscribe;
        }

        public List<String> getUserTags() {
            return userTags;
        }

        public User getUser() {
            return user;
        }

        public int getGameId() {
            return gameId;
        }

        public UserAdorn getAdorn() {
            return adorn;
        }

        public int getAdornmentType() {
            return adornmentType;
        }

        public void setAdornmentType(int adornmentType) {
            this.adornmentType = adornmentType;
        }

        public int getAdornmentSubType() {
            return adornmentSubType;
        }

        public void setAdornmentSubType(int adornmentSubType) {
            this.adornmentSubType = adornmentSubType;
        }

        public void setUserTags(List<String> userTags) {
            this.userTags = userTags;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setAdorn(UserAdorn adorn) {
            this.adorn = adorn;
        }

        public void setGameId(int gameId) {
            this.gameId = gameId;
        }
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getStyle() {
        return style;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getDesc() {
        return desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }
}
