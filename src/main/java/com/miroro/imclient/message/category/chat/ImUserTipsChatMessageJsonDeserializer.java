/*
 * Builds an ImUserTipsChatMessage from JSON by filling the shared chat fields and then adding its
 * content and an optional extraInfo.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserTipsChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserTipsChatMessage message = new ImUserTipsChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // content has no default here, unlike extraInfo, which defaults to an empty string.
        message.setContent(jsonObject.getString("content"));
        message.setExtraInfo(jsonObject.optString("extraInfo", ""));
        return message;
    }
}
