/*
 * Builds an ImUserAudioChatMessage from JSON. It fills the shared chat fields and then adds the
 * clip's duration, its url and an optional extraInfo string.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserAudioChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // duration、url
        ImUserAudioChatMessage message = new ImUserAudioChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // Duration and url are read without a fallback, whereas extraInfo falls back to an empty
        // string.
        message.setDuration(jsonObject.getInt("duration"));
        message.setUrl(jsonObject.getString("url"));
        message.setExtraInfo(jsonObject.optString("extraInfo", ""));
        return message;
    }
}
