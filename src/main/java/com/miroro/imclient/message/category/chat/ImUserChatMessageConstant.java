package com.miroro.imclient.message.category.chat;

/**
 * Allowed values for relation and settings on ImUserChatMessage. In each group -1 means unset,
 * kept apart from 0.
 */
public class ImUserChatMessageConstant {

    /**
     * 未设置用户关系（ -1: 未设置，0: 陌生人 ，1: 好友）
     */
    public static final int RELATION_UNSET = -1;
    /**
     * 关系：0: 陌生人
     */
    public static final int RELATION_STRANGER = 0;
    /**
     * 关系：1: 好友
     */
    public static final int RELATION_FRIEND = 1;

    /**
     *  未设置（ -1: 未设置，0: 正常，1: 免打扰）
     */
    public static final int SETTINGS_UNSET = -1;
    /**
     * 正常
     */
    public static final int SETTINGS_NORMAL = 0;
    /**
     * 免打扰
     */
    public static final int SETTINGS_UNDISTURBED = 1;
}
