/*
 * Converts one JSON object into an ImMicRoomContentMessage. room and user are nested objects read
 * with getJsonObject and mapped through MicRoomMapper and UserMapper. toUser is optional and only
 * mapped when present, and medals come from the optional medalList array via MedalMapper. Scalars
 * fall back to an empty string or 0, and action falls back to 3.
 */
package com.miroro.imclient.message.category.mic.content;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.medal.ImMedal;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.mic.MicRoom;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.message.json.mapper.MedalMapper;
import com.miroro.imclient.message.mapper.MicRoomMapper;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

import java.util.List;

public class ImMicRoomContentMessageJsonDeserializer implements MessageDeserializer {


    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {

        ImMicRoomContentMessage imMessage = new ImMicRoomContentMessage();
        ImJsonObject imRoomJsonObject = jsonObject.getJsonObject("room");
        MicRoom micRoom = MicRoomMapper.parseMicRoom(imRoomJsonObject);
        imMessage.setRoom(micRoom);
        imMessage.setContent(jsonObject.optString("content", ""));
        imMessage.setCreatedTime(jsonObject.optLong("createdTime", 0L));
        imMessage.setPoint(jsonObject.optLong("point", 0L));
        imMessage.setAction(jsonObject.optInt("action", 3));

        ImUser imUser = UserMapper.parseUser(jsonObject.getJsonObject("user"));
        imMessage.setUser(imUser);

        ImJsonObject imToUserObject = jsonObject.optJsonObject("toUser");
        // Skipping the mapper when toUser is absent leaves the message's toUser null instead of
        // whatever UserMapper would return for missing input.
        if (imToUserObject != null) {
            ImUser toUser = UserMapper.parseUser(imToUserObject);
            imMessage.setToUser(toUser);
        }

        imMessage.setTargetKey(jsonObject.optString("targetKey", ""));
        // The array may be absent; whatever MedalMapper returns replaces the message's default
        // empty list.
        List<ImMedal> medals = MedalMapper.parseMedalList(jsonObject.optJsonArray("medalList"));
        imMessage.setMedalList(medals);
        return imMessage;
    }
}
