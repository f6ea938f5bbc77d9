/*
 * Read-only room snapshot: a room id, a status, the Game being played and a game status id, each
 * exposed through a getter only.
 */
package com.miroro.oasis.bean;

import java.io.Serializable;

/**
 * The room part of a game answer.
 */
public class BaseGameRoom implements Serializable {
    private long roomId;
    private int status;
    private Game game;
    private long gameStatusId;

    public long getRoomId() { return roomId; }
    public int getStatus() { return status; }
    public Game getGame() { return game; }
    public long getGameStatusId() { return gameStatusId; }
}
