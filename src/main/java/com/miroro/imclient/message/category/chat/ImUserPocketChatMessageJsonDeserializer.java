/*
 * Builds an ImUserPocketChatMessage from JSON. It fills the shared chat fields and then adds the
 * pocket id, the url and an optional extraInfo.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserPocketChatMessageJsonDeserializer implements MessageDeserializer {

    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // pocketId、url
        ImUserPocketChatMessage message = new ImUserPocketChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // pocketId and url are read without a default, while extraInfo falls back to an empty
        // string.
        message.setPocketId(jsonObject.getInt("pocketId"));
        message.setUrl(jsonObject.getString("url"));
        message.setExtraInfo(jsonObject.optString("extraInfo", ""));
        return message;
    }
}
