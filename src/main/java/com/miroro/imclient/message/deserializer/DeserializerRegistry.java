/*
 * Maps each wire type string to a single deserializer instance; the map is filled once in the
 * static initializer and only read afterwards. Lookup is an exact string match on the JSON type
 * field, and when nothing matches, a personal-chat target gets a shared fallback deserializer
 * while any other target gets null, leaving the choice to the caller. The same instances serve
 * every message of their type, so any state a deserializer kept would be shared across messages.
 */
package com.miroro.imclient.message.deserializer;

import com.miroro.imclient.message.ImMessageTypeConstant;
import com.miroro.imclient.message.category.barrier.ImChatBarrierMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserAssistantChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserAudioChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserShareChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserTencentChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserTipsChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserUnSupportChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.notify.ImNotifyMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.notify.ImQqverifyNotifyMessageJsonDeserializer;
import com.miroro.imclient.message.category.chat.notify.ImUserChatNotifyClearMessageJsonDeserializer;
import com.miroro.imclient.message.category.heartbeat.ImClientHeartbeatMessageJsonDeserializer;
import com.miroro.imclient.message.category.login.ImLoginReplyMessageJsonDeserializer;
import com.miroro.imclient.message.category.login.ImLogoutMessageJsonDeserializer;
import com.miroro.imclient.message.category.mic.ImMicRoomGiftMessageJsonDeserializer;
import com.miroro.imclient.message.category.mic.apply.ImMicRoomApplyNotifyMessageJsonDeserializer;
import com.miroro.imclient.message.category.mic.content.ImMicRoomContentMessageJsonDeserializer;
import com.miroro.imclient.message.category.user.ImUserLiveStatusMessageJsonDeserializer;

import java.util.HashMap;

/**
 *
 * Registry of {@link MessageDeserializer}s by IM message type
 *
 */
public final class DeserializerRegistry {
    /**
     * Returned for unregistered types only when targetType is 1.
     */
    private static final ImUserUnSupportChatMessageJsonDeserializer FALLBACK_DESERIALIZER = new ImUserUnSupportChatMessageJsonDeserializer();
    /**
     * All keys are distinct, so no put replaces an earlier one; adding a duplicate key would
     * silently override the earlier deserializer.
     */
    private static final HashMap<String, MessageDeserializer> DESERIALIZERS = new HashMap<>();

    static {
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_TEXT_CHAT_MESSAGE,
                new ImUserTextChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_AUDIO_CHAT_MESSAGE,
                new ImUserAudioChatMessageJsonDeserializer());
        // RawMessageParser casts this deserializer's result to ImUserImagesChatMessage and splits
        // it per image, so its return type must stay compatible with that cast.
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_IMAGE_CHAT_MESSAGE,
                new ImUserImageChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_SHARE_CHAT_MESSAGE,
                new ImUserShareChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE,
                new ImUserChatNotifyClearMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_LIVE_STATUS_MESSAGE,
                new ImUserLiveStatusMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE,
                new ImUserAssistantChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_USER_TENCENT_CHAT_MESSAGE,
                new ImUserTencentChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_CHAT_BARRIER_MESSAGE,
                new ImChatBarrierMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_QQ_VERIFY_NOTIFY_MESSAGE,
                new ImQqverifyNotifyMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_NOTIFY_MESSAGE, new ImNotifyMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_IM_USERTIPS_CHAT_MESSAGE,
                new ImUserTipsChatMessageJsonDeserializer());
        //视频消息
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_VIDEO_CHAT_MESSAGE,
                new ImUserVideoChatMessageJsonDeserializer());
        DESERIALIZERS.put(ImMessageTypeConstant.TYPE_USER_POCKET_CHAT_MESSAGE,
                new ImUserPocketChatMessageJsonDeserializer());


        // The remaining keys are literal strings with no matching constant in
        // ImMessageTypeConstant, so a renamed wire type must be changed here directly.
        DESERIALIZERS.put("ImLoginReplyMessage",
                new ImLoginReplyMessageJsonDeserializer());
        DESERIALIZERS.put("ImClientHeartbeatMessage",
                new ImClientHeartbeatMessageJsonDeserializer());
        DESERIALIZERS.put("ImLogoutMessage",
                new ImLogoutMessageJsonDeserializer());

        //连麦消息
        DESERIALIZERS.put("ImMicGiftMessage",
                new ImMicRoomGiftMessageJsonDeserializer());
        DESERIALIZERS.put("ImMicRoomContentMessage",
                new ImMicRoomContentMessageJsonDeserializer());
        DESERIALIZERS.put("ImMicRoomApplyNotifyMessage",
                new ImMicRoomApplyNotifyMessageJsonDeserializer());
    }

    public static MessageDeserializer getDeserializer(String type, int targetType) {
        MessageDeserializer result = DESERIALIZERS.get(type);
        // For example, an unregistered type with targetType 1 yields the fallback, while the same
        // type with targetType 0 returns null and RawMessageParser substitutes its own unsupported
        // deserializer.
        if (result == null && targetType == ImMessageTypeConstant.CHAT_TARGET_PERSONAL) {
            result = FALLBACK_DESERIALIZER;
        }
        return result;
    }
}
