/*
 * Copies chat-message JSON onto an existing ImUserChatMessage, with the sender parsed by
 * UserMapper. Also copies one image's fields from a multi-image entry onto a single-image message.
 */
package com.miroro.imclient.message.mapper;

import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.category.chat.ImUserChatMessage;
import com.miroro.imclient.message.category.chat.ImUserChatMessageConstant;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserImagesChatMessage;

public class ChatMessageMapper {
    public static void fillChatMessage(ImUserChatMessage imUserChatMessage, ImJsonObject object) {
        imUserChatMessage.setId(object.getLong("id"));
        imUserChatMessage.setUser(UserMapper.parseUser(object.optJsonObject("user")));
        // toUid is optional; without it the message keeps whatever toUid it already had.
        if (object.has("toUid")) {
            imUserChatMessage.setToUid(object.getLong("toUid"));
        }
        // One notice value drives two fields: any nonzero value marks the message new, and the
        // values 1 and 2 also pick the settings. So notice 1 gives new plus undisturbed, while
        // notice 3 gives new and leaves settings untouched.
        int notice = object.getInt("notice");
        if (notice == 0) {
            imUserChatMessage.setNew(false);
        } else {
            imUserChatMessage.setNew(true);
        }
        imUserChatMessage.setCreatedTime(object.getLong("createdTime"));
        imUserChatMessage.setRelation(object.optInt("relation", ImUserChatMessageConstant.RELATION_UNSET));
        if (notice == 1) {
            imUserChatMessage.setSettings(ImUserChatMessageConstant.SETTINGS_UNDISTURBED);
        } else if (notice == 2) {
            imUserChatMessage.setSettings(ImUserChatMessageConstant.SETTINGS_NORMAL);
        }
    }

    public static void fillImageMessage(ImUserImageChatMessage imageChatMessage, ImUserImagesChatMessage.Image image) {
        imageChatMessage.setThumbnail(image.getThumbnail());
        imageChatMessage.setOriginal(image.getOriginal());
        imageChatMessage.setUrl(image.getUrl());
        imageChatMessage.setSize(image.getSize());
        imageChatMessage.setIndex(image.getIndex());
        imageChatMessage.setDefinition(image.getDefinition());
    }
}
