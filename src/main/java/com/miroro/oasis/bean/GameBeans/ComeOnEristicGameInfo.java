/*
 * Game snapshot for the ComeOnEristic game. It inherits room, players, symbol and timestamp from
 * BaseGameInfo and adds a Meta with round progress, the current question, vote id and timer, the
 * describing user, an assist User, vote results, a separate player list, chat words and room tips.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.User;

import java.io.Serializable;
import java.util.List;


public class ComeOnEristicGameInfo extends BaseGameInfo<ComeOnEristicGamePlayer> {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Implements Serializable, but as a non-static member class it holds a reference to the
     * enclosing info object, so serializing a Meta also writes that object.
     */
    public class Meta implements Serializable {
        private int round;
        private int totalRound;
        private String question;
        private long voteId;
        private int voteSeconds;
        /**
         * hasNext is an int rather than a boolean; the meaning of its values is not defined here.
         */
        private int hasNext;
        private long describeUid;
        private String lastNickname;
        private int seconds;
        private int describeSeconds;
        private User assist;
        private long gameStatusId;
        /**
         * Each ComeOnEristicVoteResult pairs one player with a records list of players.
         */
        private List<ComeOnEristicVoteResult> result;
        /**
         * Kept apart from the inherited BaseGameInfo players list; nothing here keeps the two in
         * step.
         */
        private List<ComeOnEristicGamePlayer> players;
        private List<String> chatWords;
        private int heartbeat;
        private String roomTips;

        public String getRoomTips() {
            return roomTips;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public List<String> getChatWords() {
            return chatWords;
        }

        public int getRound() {
            return round;
        }

        public int getTotalRound() {
            return totalRound;
        }

        public String getQuestion() {
            return question;
        }

        public long getVoteId() {
            return voteId;
        }

        public int getVoteSeconds() {
            return voteSeconds;
        }

        public int getHasNext() {
            return hasNext;
        }

        public int getSeconds() {
            return seconds;
        }

        public String getLastNickname() {
            return lastNickname;
        }

        public long getDescribeUid() {
            return describeUid;
        }

        public int getDescribeSeconds() {
            return describeSeconds;
        }

        public List<ComeOnEristicVoteResult> getResult() {
            return result;
        }

        public List<ComeOnEristicGamePlayer> getPlayers() {
            return players;
        }

        public User getAssist() {
            return assist;
        }

        public long getGameStatusId() {
            return gameStatusId;
        }
    }
}
