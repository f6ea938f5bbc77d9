/*
 * Builds an ImUserAssistantChatMessage from JSON. The fields shared by all chat messages go
 * through ChatMessageMapper, and then this type's content, system type and sender are added.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

/**
 * JSON 反序列化类
 */

public class ImUserAssistantChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserAssistantChatMessage message = new ImUserAssistantChatMessage();
        // The shared chat fields are filled first, so the lines below only add the fields of this
        // type.
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        message.setContent(jsonObject.optString("content", ""));
        message.setSystemType(jsonObject.optInt("systemType",0));
        // The sender is read from "fromUser", not from the "user" key that the barrier message
        // uses.
        message.setFromUser(UserMapper.parseUser(jsonObject.getJsonObject("fromUser")));
        return message;
    }
}
