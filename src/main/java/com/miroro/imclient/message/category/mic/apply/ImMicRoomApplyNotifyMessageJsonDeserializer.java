/*
 * Turns a JSON object into an ImMicRoomApplyNotifyMessage, parsing the nested user with UserMapper
 * and copying the scalar fields. Every scalar has a fallback: the numbers become 0 and tips
 * becomes an empty string when their key is absent.
 */
package com.miroro.imclient.message.category.mic.apply;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

public class ImMicRoomApplyNotifyMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // The user object is optional here, and whatever optJsonObject returns goes straight to
        // UserMapper.parseUser with no check in between.
        ImJsonObject userJsonObject = jsonObject.optJsonObject("user");
        ImUser user = UserMapper.parseUser(userJsonObject);
        ImMicRoomApplyNotifyMessage imMessage = new ImMicRoomApplyNotifyMessage();
        imMessage.setUser(user);
        imMessage.setCreatedTime(jsonObject.optLong("createdTime", 0L));
        imMessage.setExpiredTime(jsonObject.optLong("expiredTime", 0L));
        imMessage.setApplyId(jsonObject.optLong("applyId", 0L));
        imMessage.setMicId(jsonObject.optLong("micId", 0L));
        imMessage.setTips(jsonObject.optString("tips", ""));
        imMessage.setPoint(jsonObject.optLong("point", 0L));
        return imMessage;
    }
}
