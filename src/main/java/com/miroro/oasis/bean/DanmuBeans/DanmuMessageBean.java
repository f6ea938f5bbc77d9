/*
 * Read-only record of one danmu chat message, the element type of DanmuResponseBean.items. It
 * holds ids, a type code, text, a creation time, the sender as a DanmuUserBean and gift metadata
 * that may be null.
 */
package com.miroro.oasis.bean.DanmuBeans;

public class DanmuMessageBean {



    private long id;
    private int roomId;
    private int type;
    private String content;
    private long createdTime;
    private DanmuUserBean user;
    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    public long getId() {
        return id;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public DanmuUserBean getUser() {
        return user;
    }

    /**
     * Inner (non-static) class; giftCombo and animation are stored values, and nothing here
     * computes them.
     */
    public class Meta {
        private int giftCombo;
        private GiftAnimation animation;


        public int getGiftCombo() {
            return giftCombo;
        }

        public GiftAnimation getAnimation() {
            return animation;
        }

    }

    /**
     * Inner class reached through Meta.getAnimation; targetUid is a separate id from the sender's
     * uid in user.
     */
    public class GiftAnimation {
        private int id;
        private long targetUid;
        private String icon;

        public int getId() {
            return id;
        }

        public long getTargetUid() {
            return targetUid;
        }

        public String getIcon() {
            return icon;
        }
    }


    /**
     * Meta has no toString of its own, so it prints in Object's class-name@hash form, or as null.
     */
    @Override
    public String toString() {
        return "DanmuMessageBean{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", createdTime=" + createdTime +
                ", user=" + user +
                ", meta=" + meta +
                '}';
    }
}
