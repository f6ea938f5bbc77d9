/*
 * Builds an ImUserUnSupportChatMessage from JSON. It fills the shared chat fields, uses the
 * unSupportTips text as the content and fixes the target type to personal chat.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserUnSupportChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserUnSupportChatMessage message = new ImUserUnSupportChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // An absent "unSupportTips" gives empty content.
        message.setContent(jsonObject.optString("unSupportTips", ""));
        // The target type is set in code to CHAT_TARGET_PERSONAL, whatever the JSON holds.
        message.setTargetType(ImMessageTypeConstant.CHAT_TARGET_PERSONAL);
        return message;
    }

}
