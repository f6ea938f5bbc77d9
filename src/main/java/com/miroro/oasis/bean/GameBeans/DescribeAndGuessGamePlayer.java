/*
 * Player entry for describe-and-guess, adding a Meta with robmic, win, point and rank values that
 * are readable only through getters.
 */
package com.miroro.oasis.bean.GameBeans;


public class DescribeAndGuessGamePlayer extends BaseGamePlayer {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class, tied to an enclosing player instance.
     */
    public class Meta{
        private int robmic;
        private int win;
        private int point;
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
