/*
 * Mutable pair of one ComeOnEristicGamePlayer and a records list of players, used as an element of
 * ComeOnEristicGameInfo.Meta.result. Both setters store the given references as they are.
 */
package com.miroro.oasis.bean.GameBeans;

import java.util.List;

public class ComeOnEristicVoteResult {



    private ComeOnEristicGamePlayer player;

    private List<ComeOnEristicGamePlayer> records;


    public List<ComeOnEristicGamePlayer> getRecords() {
        return records;
    }

    public void setRecords(List<ComeOnEristicGamePlayer> records) {
        this.records = records;
    }

    public ComeOnEristicGamePlayer getPlayer() {
        return player;
    }

    public void setPlayer(ComeOnEristicGamePlayer player) {
        this.player = player;
    }
}
