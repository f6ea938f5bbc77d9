/*
 * Handles an unsupported message by producing a plain ImUserTextChatMessage. It fills the shared
 * chat fields and uses the unSupportTips text as the content.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserUnsupportMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // A text message is built instead of a dedicated type, so the tips are handled like
        // ordinary text.
        ImUserTextChatMessage chatMessage = new ImUserTextChatMessage();
        ChatMessageMapper.fillChatMessage(chatMessage, jsonObject);
        chatMessage.setContent(jsonObject.getString("unSupportTips"));
        return chatMessage;
    }
}
