/*
 * Response for a user profile card. Its Data holds the User, a tag list, charm, gift values
 * received and sent, and coin and point counts, all read-only.
 */
package com.miroro.oasis.bean;

import java.util.List;

/**
 * 功能描述：用户卡片
 */
public class UserProfileCardResponse extends BaseResponse {

    /**
     * Data is an inner class, so it needs an enclosing response instance. Any field missing from
     * the source stays null or 0.
     */
    public class Data {
        private User user;

        private List<String> tagList;//用户标签列表，卡片页使用
        private int charm;//魅力→用于显示与排序→线上线下都需要
        private int giftCoin;//礼物值(收到)×8，即一个金币的礼物值为8
        private int giftPoint; //礼物值(送出)×8，即一个金币的礼物值为8
        /**
         * coin and point have getters but no setters, like the other Data fields, and toString
         * lists them after user.
         */
        private int coin;
        private int point;

        public List<String> getTagList() {
            return tagList;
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

        @Override
        public String toString() {
            return "Data{" +
                    "tagList=" + tagList +
                    ", charm=" + charm +
                    ", giftCoin=" + giftCoin +
                    ", giftPoint=" + giftPoint +
                    ", user=" + user +
                    ", coin=" + coin +
                    ", point=" + point +
                    '}';
        }

        public int getCoin() {
            return coin;
        }

        public int getPoint() {
            return point;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
