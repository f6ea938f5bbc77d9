/*
 * Turns one JSON object into an ImChatBarrierMessage. The chat type, target key, content, creation
 * time and code are each read with a default in place of an absent key, and the nested user object
 * is parsed by UserMapper.
 */
package com.miroro.imclient.message.category.barrier;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImChatBarrierMessageJsonDeserializer implements MessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // chatType，targetKey，content, createdTime，user
        ImChatBarrierMessage message = new ImChatBarrierMessage();
        int chatType = jsonObject.optInt("chatType", 0);
        // An absent targetKey becomes the string "-1" rather than an empty string.
        String targetKey = jsonObject.optString("targetKey", "-1");
        String content = jsonObject.optString("content", "");
        long createdTime = jsonObject.optLong("createdTime", 0l);
        message.setChatType(chatType);
        message.setTargetKey(targetKey);
        message.setContent(content);
        message.setCreatedTime(createdTime);
        message.setCode(jsonObject.optInt("code",900));
        // The id comes from the local clock, not from the JSON, and is negated, so any clock after
        // the epoch gives a negative id; for example, a clock of 1700000000000 ms gives
        // -1700000000000.
        message.setId(System.currentTimeMillis() * -1);
        message.setUser(UserMapper.parseUser(jsonObject.getJsonObject("user")));
        return message;
    }
}
