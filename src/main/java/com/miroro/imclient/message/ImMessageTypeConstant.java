/*
 * Holds the target-type codes and the wire type strings for each message kind; the strings are
 * matched exactly against the JSON type field when a deserializer is chosen.
 */
package com.miroro.imclient.message;

public class ImMessageTypeConstant {
    /**
     * RawMessageParser drops any message whose targetType is 2, and DeserializerRegistry gives
     * unregistered types with targetType 1 its fallback deserializer.
     */
    public final static int CHAT_TARGET_PERSONAL = 1;
    public final static int CHAT_TARGET_GROUP = 2;
    public final static String IM_USER_UN_SUPPORT_CHAT_MESSAGE = "ImUserUnSupportChatMessage";
    public final static String TYPE_USER_TEXT_CHAT_MESSAGE = "ImUserTextChatMessage";
    public final static String TYPE_USER_AUDIO_CHAT_MESSAGE = "ImUserAudioChatMessage";
    public final static String TYPE_USER_IMAGE_CHAT_MESSAGE = "ImUserImageChatMessage";
    public final static String TYPE_USER_SHARE_CHAT_MESSAGE = "ImUserShareChatMessage";
    public final static String TYPE_USER_LIVE_STATUS_MESSAGE = "ImUserLiveStatusMessage";
    public final static String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";
    /**
     * The value, not the constant name, is what appears on the wire, so a JSON type of
     * ImUserSystemChatMessage is the one that reaches the assistant deserializer.
     */
    public final static String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserSystemChatMessage";
    public final static String TYPE_IM_USER_TENCENT_CHAT_MESSAGE = "ImUserTencentChatMessage";
    public final static String TYPE_IM_CHAT_BARRIER_MESSAGE = "ImChatBarrierMessage";
    public final static String TYPE_IM_QQ_VERIFY_NOTIFY_MESSAGE = "ImQqverifyNotifyMessage";
    public final static String TYPE_IM_NOTIFY_MESSAGE = "ImNotifyMessage";
    public final static String TYPE_IM_USERTIPS_CHAT_MESSAGE = "ImUserTipsChatMessage";

    public final static String TYPE_USER_VIDEO_CHAT_MESSAGE = "ImUserVideoChatMessage";
    public final static String TYPE_USER_POCKET_CHAT_MESSAGE = "ImUserPocketChatMessage";

}
