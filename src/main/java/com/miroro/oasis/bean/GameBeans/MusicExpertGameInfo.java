/*
 * Game snapshot for the music game: BaseGameInfo bound to MusicExpertGamePlayer, plus a Meta. The
 * Meta holds the current Music, the round and total rounds, describer and mic-grab ids with their
 * timers, the singing User, an out flag, a result, an assist User, chat words, room tips and its
 * own player list. Music, nested inside Meta, is the only mutable part, with setters for every
 * field.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.User;

import java.util.List;

public class MusicExpertGameInfo extends BaseGameInfo<MusicExpertGamePlayer> {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }

    /**
     * Non-static inner class, so it and its nested Music need enclosing instances when built in
     * plain Java: a Music needs a Meta, which needs a MusicExpertGameInfo.
     */
    public class Meta {


        private long robmicId;
        private long describeUid;
        private String lastNickname;
        private int describeSeconds;
        private int seconds;
        private User robmicUser;
        /**
         * robmicUser and singUser are separate fields; nothing here requires them to be the same
         * User.
         */
        private User singUser;
        private int robmicDuration;
        /**
         * isOut is an int rather than a boolean; its values are not defined here.
         */
        private int isOut;
        private Music music;
        private int totalRound;
        private int round;
        /**
         * Separate from the inherited players list; nothing keeps the two in step.
         */
        private List<MusicExpertGamePlayer> players;
        private User assist;
        private long gameStatusId;
        private String roomTips;
        private int heartbeat;
        private int result;
        private List<String> chatWords;

        public String getRoomTips() {
            return roomTips;
        }

        public int getHeartbeat() {
            return heartbeat;
        }

        public List<String> getChatWords() {
            return chatWords;
        }

        public int getSeconds() {
            return seconds;
        }

        public String getLastNickname() {
            return lastNickname;
        }

        public Music getMusic() {
            return music;
        }

        public int getTotalRound() {
            return totalRound;
        }

        public int getRound() {
            return round;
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

        public User getRobmicUser() {
            return robmicUser;
        }

        public User getSingUser() {
            return singUser;
        }

        public int getIsOut() {
            return isOut;
        }

        public int getRobmicDuration() {
            return robmicDuration;
        }

        public int getResult() {
            return result;
        }

        public List<MusicExpertGamePlayer> getPlayers() {
            return players;
        }

        public User getAssist() {
            return assist;
        }

        public long getGameStatusId() {
            return gameStatusId;
        }

        /**
         * Inner class of Meta with setters, so a caller can change the song data on a received
         * snapshot. lyric and singLyric are independent strings, and nothing derives one from the
         * other.
         */
        public class Music {
            private String name;
            private String singer;
            private String url;
            private String lyric;
            private String singLyric;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSinger() {
                return singer;
            }

            public void setSinger(String singer) {
                this.singer = singer;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getLyric() {
                return lyric;
            }

            public void setLyric(String lyric) {
                this.lyric = lyric;
            }

            public String getSingLyric() {
                return singLyric;
            }

            public void setSingLyric(String singLyric) {
                this.singLyric = singLyric;
            }
        }
    }
}
