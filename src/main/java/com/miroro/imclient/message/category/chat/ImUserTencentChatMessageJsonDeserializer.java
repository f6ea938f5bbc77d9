/*
 * Builds an ImUserTencentChatMessage from JSON. It fills the shared chat fields and then adds the
 * sender from "from", the medal list and the navigation item, each parsed by its own mapper.
 */
package com.miroro.imclient.message.category.chat;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.json.JsonArray;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.mapper.AppInfoMapper;
import com.miroro.imclient.message.mapper.ChatMessageMapper;
import com.miroro.imclient.message.mapper.NavItemMapper;
import com.miroro.imclient.message.mapper.UserMapper;
import com.miroro.imclient.message.deserializer.MessageDeserializer;

/**
 * JSON 反序列化类
 */

public class ImUserTencentChatMessageJsonDeserializer implements MessageDeserializer {
    @Override
    public ImMessage deserialize(ImJsonObject jsonObject) {
        // navItem、from、medalList[]
        ImUserTencentChatMessage message = new ImUserTencentChatMessage();
        ChatMessageMapper.fillChatMessage(message, jsonObject);
        // The sender comes from the "from" key and is parsed by UserMapper.
        message.setFrom(UserMapper.parseUser(jsonObject.getJsonObject("from")));
        JsonArray medalArray = jsonObject.getJsonArray("medalList");
        // When "medalList" is absent, the empty list the message starts with is kept.
        if(medalArray != null) {
            // The medals are produced by AppInfoMapper.parseAppInfoList and stored as the
            // message's medal list.
            message.setMedalList(AppInfoMapper.parseAppInfoList(medalArray));
        }
        message.setNavItem(NavItemMapper.parseNavItem(jsonObject.getJsonObject("navItem")));
        return message;
    }
}
