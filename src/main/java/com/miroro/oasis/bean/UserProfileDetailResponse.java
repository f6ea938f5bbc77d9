/*
 * Profile-detail payload: a tag list, a hearTimes count, a subscribed flag, a list of Avatar
 * entries, charm and two gift counts, the User, a Relation, a UserAdorn and a timeline item. Only
 * subscribed can be changed after creation; every other field has a getter but no setter, so other
 * code can only read it.
 */
package com.miroro.oasis.bean;

import com.miroro.oasis.bean.AvatarBeans.UserAdorn;

import java.util.List;

public class UserProfileDetailResponse {
    private List<String> tagList;
    private int hearTimes;
    private boolean subscribed;
    private List<Avatar> avatarList;
    private int charm;
    private int giftCoin;
    private int giftPoint;
    private User user;
    private Relation relation;
    private UserAdorn userAdorn;
    private GetVideoListResponse.Data.TimelineItems timelineItems;

    public List<String> getTagList() {
        return tagList;
    }

    public int getHearTimes() {
        return hearTimes;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * The only setter here, so the subscribed flag can be updated in place without rebuilding the
     * object.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public List<Avatar> getAvatarList() {
        return avatarList;
    }

    public int getCharm() {
        return charm;
    }

    public int getGiftCoin() {
        return giftCoin;
    }

    public int getGiftPoint() {
        return giftPoint;
    }

    public User getUser() {
        return user;
    }

    public Relation getRelation() {
        return relation;
    }

    public UserAdorn getUserAdorn() {
        return userAdorn;
    }

    public GetVideoListResponse.Data.TimelineItems getTimelineItems() {
        return timelineItems;
    }

    /**
     * Covers tags, hearTimes, avatarList, charm, both gift counts, user and relation; subscribed,
     * userAdorn and timelineItems are not printed.
     */
    @Override
    public String toString() {
        return "UserProfileDetailResponse{" +
                "tagList=" + tagList +
                ", hearTimes=" + hearTimes +
                ", avatarList=" + avatarList +
                ", charm=" + charm +
                ", giftCoin=" + giftCoin +
                ", giftPoint=" + giftPoint +
                ", user=" + user +
                ", relation=" + relation +
                '}';
    }

    /**
     * Has setters for both strings; avatar and avatarUrl are stored separately, and nothing here
     * derives one from the other.
     */
    public static class Avatar {
        private String avatar;
        private String avatarUrl;

        public String getAvatar() {
            return avatar;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        @Override
        public String toString() {
            return "Avatar{" +
                    "avatar='" + avatar + '\'' +
                    ", avatarUrl='" + avatarUrl + '\'' +
                    '}';
        }
    }

    /**
     * Two primitive flags, so an existing Relation reads false for both until they are set, while
     * a missing relation is null.
     */
    public static class Relation {
        private boolean friend;
        private boolean black;

        public boolean isFriend() {
            return friend;
        }

        public boolean isBlack() {
            return black;
        }

        @Override
        public String toString() {
            return "Relation{" +
                    "friend=" + friend +
                    ", black=" + black +
                    '}';
        }
    }

}
