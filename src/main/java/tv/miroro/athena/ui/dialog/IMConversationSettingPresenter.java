/*
 * Builds and drives the settings list of the chat settings dialog for one conversation. The
 * constructor resolves the conversation node, creates five items keyed 0 to 4 in itemsById and
 * calls buildItemList. buildItemList picks which items go into visibleItems and rewrites the text,
 * icon and requiresConfirm flag of the mute item (1) and the subscribe item (2). loadSettings
 * refines the mute state from chat configs or from the server, then rebuilds the list. The toggle
 * methods read requiresConfirm on those same shared items to choose which request to send, and
 * report back to the attached dialog through value, guarded by hasValue.
 */
package tv.miroro.athena.ui.dialog;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import com.miroro.imclient.config.ChatConfig;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.zues.bus.EventBus;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.event.SubscriberChangeEvent;
import tv.miroro.athena.model.im.ImConversationGroup;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;

/**
 * 聊天页设置弹窗控制器
 */
public class IMConversationSettingPresenter extends ValueHolder<IMConversationSettingDialog> {

    /**
     * Read by the dialog to render its rows. buildItemList clears and refills it, so the dialog
     * must call refreshList after every rebuild to see the change.
     */
    public final List<IMConversationSettingDialog.SettingItem> visibleItems = new ArrayList<>();
    /**
     * Holds the only instances of the five items, keyed by their type. buildItemList mutates these
     * objects in place, so the flags it sets are exactly what toggleMsgIgnore and toggleBlacklist
     * read later.
     */
    private final SparseArrayCompat<IMConversationSettingDialog.SettingItem> itemsById = new
            SparseArrayCompat<>();
    /**
     * For "stranger" this is the shared group conversation, otherwise the conversation for
     * conversationId.
     */
    private ImConversationNode conversation;

    /**
     * 1 means muted. buildItemList checks for exactly 1, so 0 or any other value counts as not
     * muted.
     */
    private int muteStatus = 0;
    private String conversationGroup;
    private String conversationId;

    /**
     * Registers all five items keyed by their type, then shows only the subset that buildItemList
     * picks for this conversation id and group.
     */
    public IMConversationSettingPresenter(String conversationGroup, String conversationId) {
        this.conversationGroup = conversationGroup;
        this.conversationId = conversationId;
        // A "stranger" conversation id uses the group conversation; any other id gets or
        // creates a conversation for conversationId.
        if ("stranger".equals(conversationId)) {
            this.conversation = ChatSessionManager.getInstance().getGroupConversation(conversationId);
        } else {
            this.conversation = ChatSessionManager.getInstance().getOrCreateConversation(conversationGroup, conversationId);
        }
        // Starts from the node's stored fold state so the list is correct before loadSettings
        // answers. conversation must be non-null here or the constructor throws.
        this.muteStatus = conversation.foldState;

        IMConversationSettingDialog.SettingItem item;
        item = new IMConversationSettingDialog.SettingItem();
        item.type = 0;
        item.iconRes = R.drawable.im_manage_detail;
        item.textRes = R.string.im_contact_detail;
        itemsById.put(0, item);

        item = new IMConversationSettingDialog.SettingItem();
        item.type = 1;
        item.iconRes = R.drawable.im_icon_msg_undisturb_close;
        // Items 1 and 2 get no text here; buildItemList sets their text, icon and flag from the
        // current mute and subscribe state.
        itemsById.put(1, item);

        item = new IMConversationSettingDialog.SettingItem();
        item.type = 2;
        item.iconRes = R.drawable.im_cancel_subscribe;
        itemsById.put(2, item);

        item = new IMConversationSettingDialog.SettingItem();
        item.type = 3;
        item.iconRes = R.drawable.im_pull_into_blacklist;
        item.textRes = R.string.im_contact_blacklist;
        itemsById.put(3, item);

        item = new IMConversationSettingDialog.SettingItem();
        item.type = 4;
        item.iconRes = R.drawable.im_group_profile_clear;
        item.textRes = R.string.im_clear_history_message;
        itemsById.put(4, item);

        // Runs last so visibleItems is filled before any dialog is attached and reads it.
        buildItemList();
    }

    /**
     * 获取系统提示/订阅状态设置
     */
    public void loadSettings() {
        // Conversation "100" only offers history clearing, so there is no setting to fetch.
        if ("100".equals(conversationId)) {
            return;
        }
        // System targets keep their mute flag in the chat config map; every other id has a
        // per-conversation config fetched from the server.
        if (ChatSessionManager.isSystemTarget(conversationId)) {
            loadLocalSettings();
        } else {
            loadRemoteSettings();
        }
    }

    private void loadLocalSettings() {
        // Fetches the whole chat config map, keyed by config type. A missing key counts as "0",
        // which means not muted. Example: id "200" with map {3: "1"} gives muteStatus 1, so item 1
        // shows the close-ignore text with requiresConfirm true.
        ImApi.getChatConfigs(new ApiCallback<LinkedHashMap<Integer, String>>() {
            @Override
            public void onSuccess(LinkedHashMap<Integer, String> result) {
                // This mapping of "200" to 3 and "stranger" to 2 must match toggleMsgIgnoreLocal.
                // Other conversations leave the list unchanged.
                int type = -1;
                switch (conversationId) {
                    case "200":
                        type = 3;
                        break;
                    case "stranger":
                        type = 2;
                        break;
                }
                if (type == -1) {
                    return;
                }
                String configValue = "0";
                if (result.containsKey(type)) {
                    configValue = result.get(type);
                }
                muteStatus = "0".equals(configValue) ? 0 : 1;
                // The list is rebuilt even with no dialog attached; only the refresh needs one.
                // The conversation node's fold state is not written on this path.
                buildItemList();
                if (hasValue()) {
                    value.refreshList();
                }
            }

            @Override
            public void onStart() {

            }

            // Failures are ignored, so the list keeps the state the constructor derived from
            // foldState.
            @Override
            public void onFailure(int code, String msg, Throwable error) {

            }
        });
    }

    private void loadRemoteSettings() {
        ImApi.getConversationConfig(conversationId, new ApiCallback<ImJsonObject>() {
            @Override
            public void onSuccess(ImJsonObject result) {
                // With no dialog attached the whole result is dropped: neither muteStatus nor the
                // group is updated.
                if (!hasValue()) {
                    return;
                }
                int relation = result.optInt("relation", 0);
                // A missing "settings" field yields 1, so the conversation is shown as muted.
                muteStatus = result.optInt("settings", 1);
                String sessionKey = ChatSessionManager.getInstance().getConversationTitle(conversationId, relation);
                // If the server's relation places the conversation under a different title,
                // conversationGroup changes. buildItemList branches on conversationGroup ("all" or
                // "stranger"), so the conversation is moved there first.
                if (!sessionKey.equals(conversationGroup)) {
                    conversationGroup = sessionKey;
                    // The node is detached from its current parent and then attached under the new
                    // title, moving it to the other list.
                    conversation.dispose();
                    conversation.attachToParent(sessionKey);
                }
                // Saving the fold state on the node lets the next presenter built for this
                // conversation start from it.
                conversation.setFoldState(muteStatus);
                buildItemList();
                // No second hasValue check is made here; the one at the top of onSuccess covers
                // this call.
                value.refreshList();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, String msg, Throwable error) {

            }
        });
    }

    /**
     * 将消息忽略
     */
    public void toggleMsgIgnore() {
        // The direction comes from item 1's requiresConfirm, which buildItemList set to true when
        // muted, so a muted conversation is unmuted and the other way round.
        if (ChatSessionManager.isSystemTarget(conversationId)) {
            toggleMsgIgnoreLocal();
        } else {
            toggleMsgIgnoreRemote();
        }
    }

    /**
     * 通过聊天配置设置免打扰
     */
    private void toggleMsgIgnoreLocal() {
        // Same id-to-type mapping as loadLocalSettings; any other system id sends nothing and
        // gives no callback.
        int type = -1;
        switch (conversationId) {
            case "200":
                type = 3;
                break;
            case "stranger":
                type = 2;
                break;
        }
        if (type == -1) {
            return;
        }

        final IMConversationSettingDialog.SettingItem item = itemsById.get(1);
        ChatConfig chatConfig = new ChatConfig();
        chatConfig.setType(type);
        // Currently muted (requiresConfirm true) writes "0" to turn muting off; otherwise "1"
        // turns it on.
        if (item.requiresConfirm) {
            chatConfig.setValue("0");
        } else {
            chatConfig.setValue("1");
        }
        ImApi.setChatConfig(chatConfig, new ApiActionCallback() {
            @Override
            public void onSuccess() {
                // requiresConfirm is not changed by the request, so it still tells which way the
                // toggle went. The node's fold state is updated, but muteStatus and item 1 are
                // not, so the list text stays as it was until buildItemList runs again.
                if (item.requiresConfirm) {
                    conversation.setFoldState(0);
                    if (hasValue()) {
                        value.onDisturbResult(false, true, -1, null);
                    }
                } else {
                    conversation.setFoldState(1);
                    if (hasValue()) {
                        value.onDisturbResult(true, true, -1, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable error) {
                if (hasValue()) {
                    // Failure always reports true as the first argument, whatever direction was
                    // attempted.
                    value.onDisturbResult(true, false, code, msg);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 联网设置免打扰
     */
    private void toggleMsgIgnoreRemote() {
        final IMConversationSettingDialog.SettingItem item = itemsById.get(1);
        // A single callback serves both the remove and the add request; its success branch repeats
        // the local path's updates.
        ApiActionCallback callback = new ApiActionCallback() {
            @Override
            public void onSuccess() {
                if (item.requiresConfirm) {
                    conversation.setFoldState(0);
                    if (hasValue()) {
                        value.onDisturbResult(false, true, -1, null);
                    }
                } else {
                    conversation.setFoldState(1);
                    if (hasValue()) {
                        value.onDisturbResult(true, true, -1, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable error) {
                if (hasValue()) {
                    value.onDisturbResult(true, false, code, msg);
                }
            }

            @Override
            public void onStart() {

            }
        };
        // Muted conversations are removed from the undisturbed set, others are added.
        if (item.requiresConfirm) {
            ImApi.removeUndisturbed(conversationId, callback);
        } else {
            ImApi.addUndisturbed(conversationId, callback);
        }
    }

    /**
     * 订阅或取消订阅用户
     */
    public void toggleBlacklist() {
        // requiresConfirm on item 2 is true when buildItemList showed the unsubscribe text (group
        // "all") and false for "stranger". It is captured once so every callback sees the state
        // from before the request.
        final IMConversationSettingDialog.SettingItem item = itemsById.get(2);
        final boolean subscribed = item.requiresConfirm;
        ApiCallback<JSONObject> apiCallback = new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                // Loading starts in onStart and is cleared in both onSuccess and onFailure.
                value.setLoading(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (hasValue()) {
                    value.setLoading(false);
                }
                // A null body is treated as a failure with code -1 and no message.
                if (result == null) {
                    onFailure(-1, null, null);
                    return;
                }

                // Only code 0 counts as success; a missing code reads as -1 and goes to onFailure
                // with the server message, or "" when the message is absent.
                int code = result.optInt("code", -1);
                String message = result.optString("message", "");
                if (code == 0) {
                    // Flipping the flag on the shared item makes the next call go the other way.
                    // conversationGroup is not changed here, so a later buildItemList still
                    // branches on the old group.
                    item.requiresConfirm = !subscribed;
                    if (hasValue()) {
                        value.onSubscribeResult(!subscribed, true, -1, null);
                    }

                    if (conversation != null) {
                        conversation.dispose();
                        // After unsubscribing, the node moves under "stranger"; after subscribing,
                        // it moves under "all". This mirrors the group move that
                        // loadRemoteSettings makes.
                        if (subscribed) {
                            ChatSessionManager.getInstance().getGroupConversation("stranger");
                            conversation.attachToParent("stranger");
                        } else {
                            conversation.attachToParent("all");
                        }
                    }
                    // Posted with the new subscribed state so other screens can update.
                    EventBus.post(new SubscriberChangeEvent(conversationId, !subscribed));
                } else {
                    onFailure(code, message, null);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable error) {
                if (!hasValue()) {
                    return;
                }
                value.setLoading(false);
                value.onSubscribeResult(!subscribed, false, code, msg);
            }
        };
        // The same context JSON is passed to both the subscribe and the unsubscribe request.
        String contextInfo = IMUtils.toJsonString("_fromView", "35");
        if (subscribed) {
            ImApi.unsubscribeUser(apiCallback, conversationId, contextInfo);
        } else {
            ImApi.subscribeUser(apiCallback, conversationId, contextInfo);
        }
    }

    public void clearHistory() {
        // Sends updateBlacklist with true for this conversation and reports through
        // onAddToBlacklistResult. Loading is shown from onStart until either outcome.
        ImApi.updateBlacklist(true, conversationId, new ApiActionCallback() {
            @Override
            public void onStart() {
                if (!hasValue()) {
                    return;
                }
                value.setLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!hasValue()) {
                    return;
                }
                value.setLoading(false);
                value.onAddToBlacklistResult(true, -1, null);
            }

            @Override
            public void onFailure(int code, String msg, Throwable error) {
                if (!hasValue()) {
                    return;
                }
                value.setLoading(false);
                value.onAddToBlacklistResult(false, code, msg);
            }
        });
    }

    /**
     * 删除当前会话
     */
    public void deleteConversation() {
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        // Returns silently without a current user, leaving the dialog open.
        if (userInfo == null) {
            return;
        }
        // A group node is deleted outright; any other node is only marked read. In both cases
        // loading is set on and off around the call and the dialog is then dismissed, allowing
        // state loss.
        if (conversation instanceof ImConversationGroup) {
            if (hasValue()) {
                value.setLoading(true);
            }
            ChatSessionManager.getInstance().deleteConversation(userInfo.uid, conversationGroup, conversationId);
            if (hasValue()) {
                value.setLoading(false);
                value.dismissAllowingStateLoss();
            }
        } else {
            if (hasValue()) {
                value.setLoading(true);
            }
            ChatSessionManager.getInstance().markRead(userInfo.uid, conversationGroup, conversationId);
            if (hasValue()) {
                value.setLoading(false);
                value.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Conversation "100" shows only clear history. System targets show mute and clear. Target
     * "all" shows detail, mute, unsubscribe, blacklist and clear. Target "stranger" shows detail,
     * subscribe, blacklist and clear. Anything else leaves the list empty.
     */
    private void buildItemList() {
        // Cleared first, so an id and group matching no branch leave the list empty.
        visibleItems.clear();
        if ("100".equals(conversationId)) {
            visibleItems.add(itemsById.get(4));
        } else if (ChatSessionManager.isSystemTarget(conversationId)) {
            IMConversationSettingDialog.SettingItem item = itemsById.get(1);
            // Example: muteStatus 1 gives the close-ignore text, the "close" icon and
            // requiresConfirm true, so the next toggle unmutes.
            if (muteStatus == 1) {
                item.textRes = R.string.im_close_msg_ignore;
                item.requiresConfirm = true;
                item.iconRes = R.drawable.im_icon_msg_undisturb_close;
            } else {
                item.textRes = R.string.im_open_msg_ignore;
                item.requiresConfirm = false;
                item.iconRes = R.drawable.im_icon_msg_undisturb_open;
            }
            visibleItems.add(item);
            visibleItems.add(itemsById.get(4));
        } else if ("all".equals(conversationGroup)) {
            visibleItems.add(itemsById.get(0));

            IMConversationSettingDialog.SettingItem item = itemsById.get(1);
            if (muteStatus == 1) {
                item.textRes = R.string.im_close_msg_ignore;
                item.requiresConfirm = true;
                item.iconRes = R.drawable.im_icon_msg_undisturb_close;
            } else {
                item.textRes = R.string.im_open_msg_ignore;
                item.requiresConfirm = false;
                item.iconRes = R.drawable.im_icon_msg_undisturb_open;
            }
            visibleItems.add(item);

            item = itemsById.get(2);
            // Here requiresConfirm true marks the user as subscribed, which toggleBlacklist turns
            // into an unsubscribe request.
            item.requiresConfirm = true;
            item.textRes = R.string.im_contact_unsubscribe;
            item.iconRes = R.drawable.im_cancel_subscribe;
            visibleItems.add(item);

            visibleItems.add(itemsById.get(3));
            visibleItems.add(itemsById.get(4));
        } else if ("stranger".equals(conversationGroup)) {
            visibleItems.add(itemsById.get(0));

            IMConversationSettingDialog.SettingItem item = itemsById.get(2);
            // Strangers are not subscribed, so the flag is false and the next toggleBlacklist
            // subscribes; no mute item is shown for this group.
            item.requiresConfirm = false;
            item.textRes = R.string.im_str_subscribe_btn;
            item.iconRes = R.drawable.im_subscribe;
            visibleItems.add(item);

            visibleItems.add(itemsById.get(3));
            visibleItems.add(itemsById.get(4));
        }
    }

}
