/*
 * Builds a MicRoom from room JSON by reading every field with a default first and then setting
 * them, with the admin user parsed through UserMapper.parseUser.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.category.mic.MicRoom;
import com.miroro.imclient.user.ImUser;

public class MicRoomMapper {
    public static MicRoom parseMicRoom(ImJsonObject object) {
        MicRoom room = new MicRoom();
        // Absent fields fall back to roomId -1, zero for onlineCount, capacity and display, and
        // fixed placeholder texts for name and gameName.
        int roomId = object.optInt("roomId", -1);
        int onlineCount = object.optInt("onlineCount", 0);
        int capacity = object.optInt("capacity", 0);
        int display = object.optInt("display", 0);
        String name = object.optString("name", "房间不存在");
        String gameName = object.optString("gameName", "游戏不存在");
        ImUser admin = UserMapper.parseUser(object.optJsonObject("admin"));
        room.setRoomId(roomId);
        room.setName(name);

        room.setOnlineCount(onlineCount);
        room.setCapacity(capacity);
        room.setDisplay(display);
        room.setGameName(gameName);
        room.setAdmin(admin);
        return room;
    }
}
