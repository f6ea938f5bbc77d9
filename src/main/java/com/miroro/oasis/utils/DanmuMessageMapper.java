/*
 * Converts a danmu message bean into a ChatInfo, copying user and content fields. When
 * RichTextCache finds rich-text pieces in the content or nickname, that field is replaced by the
 * pieces' content joined as plain text.
 */
package com.miroro.oasis.utils;

import com.miroro.oasis.bean.DanmuBeans.DanmuMessageBean;
import com.miroro.oasis.constants.ChatInfo;
import com.miroro.zues.toolkit.richtext.RichText;
import com.miroro.zues.toolkit.richtext.RichTextCache;

public class DanmuMessageMapper {

    public static ChatInfo toChatInfo(DanmuMessageBean data) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.mType = String.valueOf(data.getType());
        chatInfo.mID = String.valueOf(data.getId());
        // getUser() is called for every user field, so a bean without a user fails with
        // NullPointerException.
        chatInfo.mUserID = String.valueOf(data.getUser().getUid());
        chatInfo.mUserNickname = data.getUser().getNickname();
        chatInfo.mHeadIcon = data.getUser().getAvatar();
        chatInfo.mGender = String.valueOf(data.getUser().getGender());
        chatInfo.mContent = data.getContent();
        chatInfo.mCreatedTime = data.getCreatedTime();
        chatInfo.mClickType = data.getUser().getClick();

        // When parsing yields pieces, mContent becomes only their content strings joined in order,
        // and the parsed list stays in mContentRichText.
        chatInfo.mContentRichText = RichTextCache.parse(chatInfo.mContent);
        if (chatInfo.mContentRichText != null && chatInfo.mContentRichText.size() > 0) {
            chatInfo.mContent = "";
            StringBuilder contentBuilder = new StringBuilder();
            contentBuilder.append(chatInfo.mContent);
            for (RichText richText : chatInfo.mContentRichText) {
                contentBuilder.append(richText.content);
            }
            chatInfo.mContent = contentBuilder.toString();
        }
        chatInfo.mNicknameRichText = RichTextCache.parse(chatInfo.mUserNickname);
        if (chatInfo.mNicknameRichText != null && chatInfo.mNicknameRichText.size() > 0) {
            // The parsed nickname is also kept in mPrivilegeInfo, which must already be non-null
            // on a new ChatInfo.
            chatInfo.mPrivilegeInfo.mRichNickname = chatInfo.mNicknameRichText;
            chatInfo.mUserNickname = "";
            StringBuilder nicknameBuilder = new StringBuilder();
            nicknameBuilder.append(chatInfo.mUserNickname);
            for (RichText richText : chatInfo.mNicknameRichText) {
                nicknameBuilder.append(richText.content);
            }
            chatInfo.mUserNickname = nicknameBuilder.toString();
        }
        // Without meta, mUserComboCount keeps ChatInfo's default.
        if (data.getMeta() != null) {
            chatInfo.mUserComboCount = data.getMeta().getGiftCombo();
        }
        return chatInfo;
    }
}
