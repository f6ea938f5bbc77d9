/*
 * Builds an ImMicRoomGiftMessage from one JSON object. The nested fromUser, toUser, gift and room
 * objects go through UserMapper, MicGiftMapper and MicRoomMapper, and the scalar fields are copied
 * across. combo is read with getInt and has no fallback, while createdTime and point fall back to
 * 0 when absent.
 */
package com.miroro.imclient.message.category.mic;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.message.mapper.MicGiftMapper;
import com.miroro.imclient.message.mapper.MicRoomMapper;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

public class ImMicRoomGiftMessageJsonDeserializer implements MessageDeserializer {


    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImMicRoomGiftMessage imMessage = new ImMicRoomGiftMessage();
        // The four nested objects are fetched with getJsonObject rather than the opt variant, so
        // these keys are read as required; what a missing key does is up to ImJsonObject.
        ImJsonObject imFormUserJsonObject = jsonObject.getJsonObject("fromUser");
        ImJsonObject imToUserJsonObject = jsonObject.getJsonObject("toUser");
        ImUser fromUser = UserMapper.parseUser(imFormUserJsonObject);
        ImUser toUser = UserMapper.parseUser(imToUserJsonObject);
        ImJsonObject imGiftJsonObject = jsonObject.getJsonObject("gift");
        MicGift micGift = MicGiftMapper.parseMicGift(imGiftJsonObject);
        ImJsonObject imRoomJsonObject = jsonObject.getJsonObject("room");
        MicRoom micRoom = MicRoomMapper.parseMicRoom(imRoomJsonObject);
        imMessage.setGift(micGift);
        imMessage.setRoom(micRoom);
        imMessage.setCombo(jsonObject.getInt("combo"));
        imMessage.setFromUser(fromUser);
        imMessage.setToUser(toUser);
        imMessage.setCreatedTime(jsonObject.optLong("createdTime", 0L));
        imMessage.setPoint(jsonObject.optLong("point", 0L));
        return imMessage;
    }
}
