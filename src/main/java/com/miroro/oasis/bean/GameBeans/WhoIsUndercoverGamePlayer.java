/*
 * Extends BaseGamePlayer with a Meta holding this player's vote, an option id, an identify value
 * and points, all read-only; Meta stays null until filled.
 */
package com.miroro.oasis.bean.GameBeans;

public class WhoIsUndercoverGamePlayer extends BaseGamePlayer {
    private Meta meta;

    public Meta getMeta() { return meta; }

    public static class Meta {
        private int vote;
        private long optionId;
        private int identify;
        private int point;

        public int getVote() { return vote; }
        public long getOptionId() { return optionId; }
        public int getIdentify() { return identify; }
        public int getPoint() { return point; }
    }
}
