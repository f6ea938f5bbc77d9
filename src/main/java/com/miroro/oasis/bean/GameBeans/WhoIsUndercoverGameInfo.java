/*
 * Adds a Meta block of round state to BaseGameInfo, typed with WhoIsUndercoverGamePlayer so that
 * player values use this game's own player type. Meta carries the word, the describing user's uid,
 * three timers, the vote id and its results, tie and PK flags, the player out, the PK list, two
 * GameResultInfo blocks, spyInfo and generalInfo, an int win and an assisting user. Every field is
 * read-only here.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.GameResultInfo;
import com.miroro.oasis.bean.User;
import java.util.List;

public class WhoIsUndercoverGameInfo extends BaseGameInfo<WhoIsUndercoverGamePlayer> {
    private Meta meta;

    public Meta getMeta() { return meta; }

    public static class Meta {
        private String word;
        private long describeUid;
        private String lastNickname;
        /**
         * Three separate int timers, seconds, describeSeconds and voteSeconds; this class does not
         * say which one applies at a given moment.
         */
        private int seconds;
        private int describeSeconds;
        private int voteSeconds;
        private long voteId;
        private long gameStatusId;
        private List<WhoIsUndercoverVoteResult> result;
        private boolean tie;
        /**
         * The field is named PK in capitals, so its getter is isPK, and any mapping by field name
         * must use this exact case.
         */
        private boolean PK;
        private WhoIsUndercoverGamePlayer out;
        private List<WhoIsUndercoverGamePlayer> pkList;
        private GameResultInfo spyInfo;
        private GameResultInfo generalInfo;
        private int win;
        private User assist;

        public String getWord() { return word; }
        public long getDescribeUid() { return describeUid; }
        public String getLastNickname() { return lastNickname; }
        public int getSeconds() { return seconds; }
        public int getDescribeSeconds() { return describeSeconds; }
        public int getVoteSeconds() { return voteSeconds; }
        public long getVoteId() { return voteId; }
        public long getGameStatusId() { return gameStatusId; }
        public List<WhoIsUndercoverVoteResult> getResult() { return result; }
        public boolean isTie() { return tie; }
        public boolean isPK() { return PK; }
        public WhoIsUndercoverGamePlayer getOut() { return out; }
        public List<WhoIsUndercoverGamePlayer> getPkList() { return pkList; }
        public GameResultInfo getSpyInfo() { return spyInfo; }
        public GameResultInfo getGeneralInfo() { return generalInfo; }
        public int getWin() { return win; }
        public User getAssist() { return assist; }
    }
}
