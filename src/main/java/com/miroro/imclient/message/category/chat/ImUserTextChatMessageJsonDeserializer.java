/*
 * Builds an ImUserTextChatMessage from JSON by filling the shared chat fields and then adding the
 * text content and an optional extraInfo.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserTextChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserTextChatMessage textChatMessage = new ImUserTextChatMessage();
        ChatMessageMapper.fillChatMessage(textChatMessage, jsonObject);
        // content is read without a fallback, while extraInfo defaults to an empty string.
        textChatMessage.setContent(jsonObject.getString("content"));
        textChatMessage.setExtraInfo(jsonObject.optString("extraInfo", ""));
        return textChatMessage;
    }


}
