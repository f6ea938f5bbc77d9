/*
 * Player entry for the music game, adding a Meta with point, win, robmic and rank values, the same
 * field set as DescribeAndGuessGamePlayer.Meta.
 */
package com.miroro.oasis.bean.GameBeans;

public class MusicExpertGamePlayer extends BaseGamePlayer {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class, tied to an enclosing player instance.
     */
    public class Meta{
        private int point;
        private int win;
        private int robmic;
        private int rank;

        public int getRobmic() {
            return robmic;
        }

        public int getWin() {
            return win;
        }

        public int getPoint() {
            return point;
        }

        public int getRank() {
            return rank;
        }
    }
}
