package com.miroro.oasis.bean.GameBeans;

import java.util.List;

/**
 * One vote-out: the player and the players who voted for them.
 */
public class WhoIsUndercoverVoteResult {
    private WhoIsUndercoverGamePlayer player;
    private List<WhoIsUndercoverGamePlayer> records;

    public WhoIsUndercoverGamePlayer getPlayer() { return player; }
    public List<WhoIsUndercoverGamePlayer> getRecords() { return records; }
}
