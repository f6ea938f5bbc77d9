/*
 * Builds an ImUserLiveStatusMessage from JSON, reading status with a fallback of 100, notify with
 * a fallback of false, and the optional nested user through UserMapper.
 */
package com.miroro.imclient.message.category.user;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.deserializer.MessageDeserializer;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.user.ImUser;

public class ImUserLiveStatusMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserLiveStatusMessage message = new ImUserLiveStatusMessage();
        // When status is missing the message carries 100, so a consumer cannot tell a missing
        // status from an explicit 100.
        message.setStatus(jsonObject.optInt("status", 100));
        message.setNotify(jsonObject.optBoolean("notify", false));
        ImUser imUser = UserMapper.parseUser(jsonObject.optJsonObject("user"));
        message.setUser(imUser);
        return message;
    }
}
