/*
 * Mutable invite record holding the inviting User, the target room and game ids, the invite
 * timestamp and a validTime, all with setters. Nothing here checks whether the invite has lapsed.
 */
package com.miroro.oasis.bean.GameBeans;

import com.miroro.oasis.bean.User;

public class GameInviteInfo {
    private User inviteUser;
    private long roomId;
    private long inviteTimestamp;
    /**
     * The units of validTime and inviteTimestamp are not fixed here; any expiry check must combine
     * them in matching units.
     */
    private int validTime;
    private int gameId;

    public User getInviteUser() {
        return inviteUser;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getInviteTimestamp() {
        return inviteTimestamp;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setInviteUser(User inviteUser) {
        this.inviteUser = inviteUser;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setInviteTimestamp(long inviteTimestamp) {
        this.inviteTimestamp = inviteTimestamp;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }
}
