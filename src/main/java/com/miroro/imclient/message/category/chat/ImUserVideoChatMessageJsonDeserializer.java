/*
 * Builds an ImUserVideoChatMessage from JSON. It fills the shared chat fields and then adds the
 * duration, url, cover image, size and an optional extraInfo.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserVideoChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // duration、url、cover、size
        ImUserVideoChatMessage message = new ImUserVideoChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // Duration, url, cover and size are read without a default; extraInfo is the only field
        // here that falls back to an empty string.
        message.setDuration(jsonObject.getInt("duration"));
        message.setUrl(jsonObject.getString("url"));
        message.setCover(jsonObject.getString("cover"));
        message.setSize(jsonObject.getInt("size"));
        message.setExtraInfo(jsonObject.optString("extraInfo", ""));
        return message;
    }
}
