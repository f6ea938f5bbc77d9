/*
 * Game snapshot for the describe-and-guess game: BaseGameInfo bound to DescribeAndGuessGamePlayer,
 * plus a Meta. The Meta holds turn state for the describer, examiner, replier and mic grabber,
 * each as an id with a seconds or duration value. It also holds the quiz choices, the word, the
 * result, an again flag, an assist User, chat words, room tips and its own player list.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.User;

import java.util.List;


public class DescribeAndGuessGameInfo extends BaseGameInfo<DescribeAndGuessGamePlayer> {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class; building one in plain Java needs an enclosing
     * DescribeAndGuessGameInfo.
     */
    public class Meta {

        private long describeUid;
        private int describeSeconds;
        /**
         * examineId is an int while examineUid is a long; they are distinct values and are read
         * separately.
         */
        private int examineId;
        private long examineUid;
        private int examineSeconds;
        private int seconds;
        /**
         * replyUid and replyUser, like robmicId and robmicUser, are independent fields, so nothing
         * here guarantees the id and the User describe the same person.
         */
        private long replyUid;
        private int replySeconds;
        private List<String> chatWords;
        private int heartbeat;
        private User assist;
        private long gameStatusId;
        private User replyUser;
        private String roomTips;
        private long robmicId;
        private User robmicUser;
        /**
         * isAgain is an int flag rather than a boolean; its values are not defined here.
         */
        private int isAgain;
        private String word;
        private int result;
        private String lastNickname;
        /**
         * Candidate words, each a word with a quizId. GameDescribeAndGuessChangeQuestionsResponse
         * delivers the same element type.
         */
        private List<DescribeAndGuessQuestion> quizs;
        /**
         * Separate from the inherited players list; nothing keeps the two in step.
         */
        private List<DescribeAndGuessGamePlayer> players;
        private int robmicDuration;

        public String getRoomTips() {
            return roomTips;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public List<String> getChatWords() {
            return chatWords;
        }

        public int getExamineId() {
            return examineId;
        }

        public long getExamineUid() {
            return examineUid;
        }

        public int getExamineSeconds() {
            return examineSeconds;
        }

        public List<DescribeAndGuessQuestion> getQuizs() {
            return quizs;
        }

        public String getWord() {
            return word;
        }

        public int getIsAgain() {
            return isAgain;
        }

        public int getSeconds() {
            return seconds;
        }

        public String getLastNickname() {
            return lastNickname;
        }

        public long getRobmicId() {
            return robmicId;
        }

        public long getDescribeUid() {
            return describeUid;
        }

        public int getDescribeSeconds() {
            return describeSeconds;
        }

        public long getReplyUid() {
            return replyUid;
        }

        public int getReplySeconds() {
            return replySeconds;
        }

        public User getReplyUser() {
            return replyUser;
        }

        public User getRobmicUser() {
            return robmicUser;
        }

        public int getRobmicDuration() {
            return robmicDuration;
        }

        public int getResult() {
            return result;
        }

        public List<DescribeAndGuessGamePlayer> getPlayers() {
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
