/*
 * Builds an ImUserShareChatMessage from JSON. It fills the shared chat fields and extraInfo, and
 * when a navItem object is present it parses that object with NavItemMapper.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.mapper.NavItemMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

public class ImUserShareChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        ImUserShareChatMessage message = new ImUserShareChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        message.setExtraInfo(jsonObject.optString("extraInfo", ""));
        ImJsonObject navItem = jsonObject.getJsonObject("navItem");
        // When the JSON has no navItem, the message keeps whatever navItem it had after
        // construction, and setNavItem is not called.
        if(navItem != null) {
            message.setNavItem(NavItemMapper.parseNavItem(navItem));
        }
        return message;
    }
}
