/*
 * Reports matchmaking state in Data: an interval, a countdown, the room and game ids and a
 * message. GameStartMatchResponse reuses this Data, so a change here reaches both answers.
 */
package com.miroro.oasis.bean;

public class GameMatchStatusResponse extends BaseResponse {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private int interval;
        private int countdown;
        private long roomId;
        private int gameId;
        private String message;

        public int getInterval() { return interval; }
        public int getCountdown() { return countdown; }
        public long getRoomId() { return roomId; }
        public int getGameId() { return gameId; }
        public String getMessage() { return message; }
    }
}
