/*
 * Declares the integer type codes that tag navigation and notification items. Interface fields are
 * implicitly public static final, so each name is a compile-time constant that callers inline.
 * Codes fall into numeric bands: 1 to 17 for core item kinds, the 100s for deprecated group-join
 * notices, the 200s for square-circle messages, the 300s for mic-square and game-invitation
 * reminders, the 500s for mic-live linking steps, plus single codes at 99, 600, 700 and 100000.
 * Every value declared here is distinct, so a new code must avoid the ones already taken.
 */
package com.miroro.imclient.nav;

public interface NavItemType {

    /**
     * Core item kinds are numbered sequentially from 1; because callers inline these values,
     * changing one means recompiling every class that reads it.
     */
    int TYPE_ROOM_DETAIL = 1;
    int TYPE_NAV_ITEM_LIST = 2;
    int TYPE_VIDEO_DETAIL = 3;
    int TYPE_GAME_ZONE_DETAIL = 4;
    int TYPE_PROFILE_DETAIL = 5;
    int TYPE_MIC_ROOM = 6;
    int TYPE_MIC_ROOM_AGREE = 7;
    int TYPE_HAPPENING_DETAIL = 8;
    int TYPE_GROUP = 9;
    int TYPE_QQ_GROUP = 10;
    /**
     * The _NEW variants use codes 11 and 12, separate from 6 and 7, so the two forms can be told
     * apart by value.
     */
    int TYPE_MIC_ROOM_INVITE_NEW = 11;
    int TYPE_MIC_ROOM_AGREE_NEW = 12;

    //无权限查看腾讯广场圈子
    int TYPE_TENCENT_NO_PERMISSION = 200;
    //腾讯广场圈子信息消息
    int TYPE_TENCENT_GROUP_APPLY = 201;
    //腾讯广场圈子同意
    int TYPE_TENCENT_GROUP_APPLY_AGREED = 202;
    // 腾讯广场圈子拒绝
    int TYPE_TENCENT_GROUP_APPLY_REFUSED = 203;

    /**
     * 麦广点赞提醒
     */
    int TYPE_MICROOM_LIKE = 300;

    /**
     * 麦广评论提醒
     */
    int TYPE_MICROOM_COMMENT = 301;

    /**
     * 游戏邀请提醒(不弹窗)
     */
    int TYPE_GAME_INVITATION_NO_DIALOG = 302;
    /**
     * 游戏邀请提醒(带弹窗)
     */
    int TYPE_GAME_INVITATION = 303;
    /**
     * 游戏邀请提醒(同意,不弹窗)
     */
    int TYPE_GAME_INVITATION_AGREE_NO_DIALOG = 304;

    /**
     * 游戏邀请提醒(同意,带弹窗)
     */
    int TYPE_GAME_INVITATION_AGREE = 305;

    /**
     * 游戏邀请提醒(忽略)
     */
    int TYPE_GAME_INVITATION_IGNORE = 100000;

    /**
     * 一键开麦邀请提醒
     */
    int TYPE_MICLIVE_USER_RECIEVE_INVITE = 501;
    /**
     * （主播收到
     * 【xxx】申请了连麦）
     */
    int TYPE_MICLIVE_MASTER_RECIEVE_APPLY = 502;
    /**
     * （收到邀请的人，成功分配连麦通道，需要做些准备，即，弹出连麦弹窗[game]）
     */
    int TYPE_MICLIVE_USER_PREPARE_PERFORM = 503;
    /**
     * （申请的人，被允许连麦了，即，弹出连麦弹窗[game]）
     */
    int TYPE_MICLIVE_USER_APPLY_BE_PERMITTED = 504;
    /**
     * （收到此消息的主播，有人被挤出连麦了，即，刷新updateChannel）
     */
    int TYPE_MICLIVE_MASTER_HAS_USER_QUIT_PERFORM = 505;
    /**
     * （被挤出连麦的人，即，解绑通道，刷新updateVideoCanvas）
     */
    int TYPE_MICLIVE_USER_BE_KICKED_FROM_QUEUE = 506;
    /**
     * （直播恢复，连麦的话，即，解绑通道，刷新updateVideoCanvas）
     */
    int TYPE_MICLIVE_USER_LIVE_IS_RECOVER = 507;
    /**
     * （收到"立即连麦"提醒）
     */
    int TYPE_MICLIVE_MASTER_RECIEVE_PERFORM_ALERT = 508;
    /**
     * （申请的人，被拒绝连麦了）
     */
    int TYPE_MICLIVE_USER_RECIEVE_CHECK_NOT_PASS = 509;
    /**
     * （主播收到继续连麦邀请）
     */
    int TYPE_MICLIVE_MASTER_RECIEVER_CONTINUE_ONLINE_INVITE = 511;


    /**
     * 防沉迷红点消息
     */
    int TYPE_ANTIADDICTION_WARN = 600;

    /**
     * 等级提升
     */
    int TYPE_USER_LEVEL_UP = 700;

    /**
     * 游戏H5
     */
    int TYPE_H5 = 99;

    /**
     * Sits in the low band next to TYPE_MIC_LIVE at 15, apart from TYPE_H5 at 99.
     */
    int TYPE_GAME_H5 = 16;

    /**
     * 麦直开始提醒
     */
    int TYPE_MIC_LIVE = 15;

    /**
     * The deprecated group codes from 100 to 115 are still declared, so their values stay reserved
     * and a new constant must not reuse them.
     */
    @Deprecated
    int TYPE_IM_GROUP_CHAT = 100;

    /**
     * 邀请申请入群提醒
     */
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY = 101;
    /**
     * 邀请申请入群被同意的提醒
     */
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY_BE_AGREED = 105;
    /**
     * 邀请申请入群同意的提醒
     */
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY_AGREE_FOR_OPERATOR = 104;

    /**
     * 申请入群已申请的提醒
     */
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY = 106;
    /**
     * 申请入群被同意提醒
     */
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY_BE_AGREED = 110;

    /**
     * 申请入群同意提醒
     */
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY_AGREED_FOR_OPERATOR = 111;

    /**
     * 被非群管理邀请入群的提醒
     */
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER = 112;

    /**
     * 被非群管理邀请入群被同意的提醒
     */
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_INVITED_USER = 113;

    /**
     * 被非群管理邀请入群同意提醒
     */
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_OPERATOR = 114;

    /**
     * 被非群管理邀请入群同意提醒
     */
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_AGREED = 115;
}
