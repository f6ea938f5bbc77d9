/*
 * Generic Serializable game snapshot: a room, players typed by P, a symbol code and a timestamp.
 * Subclasses such as CommonGameInfo fix P to their own player type.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.BaseGameRoom;

import java.io.Serializable;
import java.util.List;

public class BaseGameInfo<P extends BaseGamePlayer> implements Serializable {

    private BaseGameRoom room;
    private List<P> players;
    private int symbol;
    private long timestamp;

    public BaseGameRoom getRoom() {
        return room;
    }

    public List<P> getPlayers() {
        return players;
    }

    public int getSymbol() {
        return symbol;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
