/*
 * Player entry for the ComeOnEristic game, extending BaseGamePlayer with a Meta of vote, chosen
 * option id, count, rank and point values.
 */
package com.miroro.oasis.bean.GameBeans;


public class ComeOnEristicGamePlayer extends BaseGamePlayer {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class, so creating one directly needs an enclosing player instance.
     */
    public class Meta{

        private int vote;
        private long optionId;
        private int count;
        private int rank;
        private int point;

        public int getVote() {
            return vote;
        }

        public long getOptionId() {
            return optionId;
        }

        public int getRank() {
            return rank;
        }

        public int getCount() {
            return count;
        }

        public int getPoint() {
            return point;
        }
    }
}
