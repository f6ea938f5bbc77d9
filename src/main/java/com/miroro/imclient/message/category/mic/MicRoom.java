/*
 * A mic room: id, name, current online count, capacity, a display number, a game name and the
 * admin user. Capacity, display and admin have setters only; toString prints every field.
 */
package com.miroro.imclient.message.category.mic;

import com.miroro.imclient.user.ImUser;

/**
 * A mic room with its admin.
 */
public class MicRoom {

    /**
     * Room id starts at -1 and the strings start empty; the counts start at zero.
     */
    private int roomId = -1;
    private String name = "";
    private int onlineCount;
    private int capacity;
    private int display;
    private String gameName = "";
    /**
     * Null until setAdmin is called; toString prints it through ImUser.toString.
     */
    private ImUser admin;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setAdmin(ImUser admin) {
        this.admin = admin;
    }

    @Override
    public String toString() {
        return "MicRoom{roomId=" + roomId + ", name=" + name + ", onlineCount=" + onlineCount + ", capacity=" + capacity + ", display=" + display + ", gameName=" + gameName + ", admin=" + admin + "}";
    }
}
