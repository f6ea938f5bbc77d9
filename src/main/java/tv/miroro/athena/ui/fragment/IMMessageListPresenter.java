/*
 * Backs a one-to-one chat screen. The constructor gets or creates the conversation for the filter
 * type and peer from ChatSessionManager and stores the message list it returns, which the fragment
 * receives through showMessages. Send methods pass messages to ImApi or ChatManager and log an
 * analytics event. History paging reads older rows from the local database and inserts them at the
 * front of the list. Relation flags (blacklist, no-disturb, subscribe) live in fields that each
 * server callback updates before pushing all three to the fragment through updateSettingLabels.
 */
package tv.miroro.athena.ui.fragment;

import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.miroro.imclient.message.ImMessage;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.model.ActionListener;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.ui.base.ValueHolder;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.BusinessService;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

public class IMMessageListPresenter extends ValueHolder<IMMessageListFragment> {

    /**
     * Index 0 is treated as the earliest loaded message: loadHistory uses its createdAt as the
     * paging cursor and inserts older pages in front of it.
     */
    public List<KasImMessage> messages;
    /**
     * Set to "all" or "stranger" by setReceiveScope. The conversation is looked up once in the
     * constructor, so changing this later does not switch conversations.
     */
    public String filterType;
    public String peerId;


    private ImMessageConversation conversation;
    /**
     * These three flags start false and hold the last values confirmed by the server, either from
     * loadUserSettings or from a successful blacklist, disturb or subscribe call.
     */
    private boolean isSubscribed;
    private boolean isDisturbing;
    private boolean isBlacklisted;

    public IMMessageListPresenter(String filterType, String peerId) {
        this.filterType = filterType;
        this.peerId = peerId;
        conversation = ChatSessionManager.getInstance().getOrCreateConversation(filterType, peerId);
        messages = conversation.getMessageList();
    }

    public void showMessages() {
        value.onContactLoaded(conversation, messages);
    }

    /**
     * The unread count is reset only when the screen leaves the foreground, not when it returns.
     */
    public void setForeground(boolean foreground) {
        ImApi.setSingleChatState(peerId, foreground);
        if (!foreground && conversation != null) {
            conversation.clearUnreadCount();
        }
    }

    public void onPause() {
        if (conversation != null) {
            conversation.removeIfEmpty();
        }
    }

    public void removeMessage(long timestamp) {
        if (conversation != null) {
            conversation.removeMessage(timestamp);
        }
    }

    public void loadHistory() {
        String myUid = ChatSessionManager.getUserInfo().uid;
        // With nothing loaded yet the cursor is null; otherwise it is the first message's
        // createdAt as text, and at most 15 rows are requested.
        String lastCreatedAt = AppUtils.isCollectionEmpty(messages) ? null : String.valueOf(messages.get(0).createdAt);

        List<KasImMessage> newMessages = IMDatabaseManager.getInstance().getMessageList(myUid, peerId, 15, lastCreatedAt);
        // The size is captured before insertion so the fragment can place the new rows. For
        // example, with 30 loaded and 15 fetched it receives (30, 15), and the new rows occupy
        // indexes 0 to 14 of the 45.
        int oldCount = messages.size();
        int newCount = newMessages.size();
        // If no fragment is attached, the fetched rows are dropped and the list is left as it was.
        if (hasValue()) {
            if (newCount > 0) {
                messages.addAll(0, newMessages);
            }
            value.onLoadMoreFinished(oldCount, newCount);
        }

    }

    public void sendTextMessage(String content, String extra) {
        // The third argument tags the message kind for analytics: "0" here, "1" for video and "2"
        // for pocket messages. Images are sent without this event.
        Analytics.getInstance().getTracker().onEvent("IM_SEND_MESSAGE", "FB_MSG_TYPE", "0");
        ImMessage message = KasImMessage.buildTextMessage(content, peerId, extra);
        sendMessage(message);
        ChatManager.getInstance().notifyTDFeedback(0);
    }

    public void sendImages(List<MediaBean> mediaBeans) {
        for (MediaBean image : mediaBeans) {
            // Size is read only when either dimension is 0. inJustDecodeBounds fills outWidth and
            // outHeight without loading pixels, and the EXIF rotation is then applied. For
            // example, a 4000x3000 file with rotation 90 is stored as width 3000, height 4000.
            if (image.getWidth() == 0 || image.getHeight() == 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(image.getOriginalPath(), options);
                    int orientation = BitmapUtils.getExifRotation(image.getOriginalPath());
                    int w = options.outWidth;
                    int h = options.outHeight;
                    // 旋转 90/270 度时宽高互换
                    if (orientation == 90 || orientation == 270) {
                        image.setWidth(h);
                        image.setHeight(w);
                    } else {
                        image.setWidth(w);
                        image.setHeight(h);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ChatManager.getInstance().sendImageMessages(peerId, mediaBeans, 1);
        ChatManager.getInstance().notifyTDFeedback(1);
    }

    public void sendVideoMessage(String path, String thumb, int duration, int size) {
        // Video and pocket sends return silently while disconnected. Text and image sends have no
        // such check.
        if (!ChatManager.getInstance().isConnected()) {
            return;
        }
        LogUtils.debug("IMMessageListPresenter", "sendVideoMessage");
        Analytics.getInstance().getTracker().onEvent("IM_SEND_MESSAGE", "FB_MSG_TYPE", "1");
        ChatManager.getInstance().sendVideoMessage(peerId, path, thumb, duration, size, null);
    }

    public void sendPocketMessage(int pocketId, String thumbPath, String pocketPath) {
        if (!ChatManager.getInstance().isConnected()) {
            return;
        }
        LogUtils.debug("IMMessageListPresenter", "sendPocketMessage");
        Analytics.getInstance().getTracker().onEvent("IM_SEND_MESSAGE", "FB_MSG_TYPE", "2");
        ChatManager.getInstance().sendPocketMessage(peerId, pocketId, thumbPath, pocketPath, null);
    }

    public void openUserPicker() {
        BusinessService service = Router.getInstance().getComponent(BusinessService.class);
        if (service != null) {
            // The picker is started with request code 10, and nothing happens if the router has no
            // BusinessService.
            service.startForResult(value.getActivity(), peerId, 10);
        }
    }

    public void setReceiveScope(boolean receiveAll) {
        filterType = receiveAll ? "all" : "stranger";
    }

    /**
     * All three callbacks are empty, so the result of a text send is not reported to the fragment
     * from here.
     */
    private void sendMessage(ImMessage message) {
        ImApi.sendMessage(message, new ApiCallback<ImMessage>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ImMessage message) {

            }

            @Override
            public void onFailure(int status, String message, Throwable tr) {

            }
        });
    }

    public void updateNickname(String peerNick) {
        // Rewrites the nickname on every message whose sender is the peer. The view is not
        // refreshed here.
        for (KasImMessage message : messages) {
            if (message.sender.userId.equals(peerId)) {
                message.sender.nickname = peerNick;
            }
        }
    }

    public void updateUnreadCount() {
        // This conversation's unread count is subtracted only while foldState is 0. For example, a
        // total of 12 with 5 here gives 7; with foldState 1 the badge shows 12. setNoDisturb and
        // cancelNoDisturb switch foldState between 1 and 0.
        int unreadTotal = ChatSessionManager.getInstance().getAllStatus();
        int unreadCount = conversation.unreadCount;
        if (conversation.foldState == 0) {
            unreadTotal -= unreadCount;
        }
        if (hasValue()) {
            value.setRedDotCount(unreadTotal);
        }
    }

    public void markImageSendFailed(String serverId) {
        if (AppUtils.isCollectionEmpty(messages)) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            KasImMessage msg = messages.get(i);
            // Every image message whose extraInfo equals serverId is marked, not just the first
            // one, and each match refreshes its own row.
            if (msg.body instanceof ImageMessageBody && !AppUtils.isNullOrNullString(msg.extraInfo)
                    && msg.extraInfo.equals(serverId)) {
                ((ImageMessageBody) msg.body).state = 3;
                if (hasValue()) {
                    value.onMessageItemChanged(i);
                }
            }
        }
    }

    public void addFriend(long userId) {
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Failure is ignored, so the friend request stays visible.
                value.hideFriendRequest();
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        };
        ImApi.addFriend(userId, callback);
    }

    public void subscribeUser(String uid) {
        ImApi.subscribeUser(new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only a successful call changes the flag. This class has no matching unsubscribe.
                isSubscribed = true;
                value.onSubscribeChanged(isSubscribed);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        }, uid, null);
    }

    public void loadUserSettings(long uid) {
        //加载该用户的状态
        ImApi.getChatRelation(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // disturb and black are required: if either is missing, getBoolean throws and
                    // the labels are not updated. subscribe is optional and becomes false when
                    // absent.
                    isDisturbing = dataObject.getBoolean("disturb");
                    isBlacklisted = dataObject.getBoolean("black");
                    isSubscribed = dataObject.optBoolean("subscribe");
                    value.updateSettingLabels(isDisturbing, isBlacklisted, isSubscribed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        });
    }

    public void addToBlacklist(long uid) {
        ImApi.addToBlacklist(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                value.showToast(R.string.im_add_to_blacklist_OK_Toast);
                isBlacklisted = true;
                value.updateSettingLabels(isDisturbing(), isBlacklisted, isSubscribed);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        });
        // The feedback is sent as soon as the request is issued, whatever its outcome. Removing
        // from the blacklist sends none.
        ChatManager.getCallback().feedback("ADD_BLACKLIST");
    }

    public void removeFromBlacklist(long uid) {
        ImApi.removeFromBlacklist(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                value.showToast(R.string.im_remove_to_blacklist_OK_Toast);
                isBlacklisted = false;
                value.updateSettingLabels(isDisturbing(), isBlacklisted, isSubscribed);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        });
    }

    public void setNoDisturb(long uid) {
        ImApi.enableDisturb(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                value.showToast(R.string.im_disturb_success);
                // Setting foldState to 1 makes updateUnreadCount stop subtracting this
                // conversation from the badge total.
                conversation.setFoldState(1);
                isDisturbing = true;
                value.updateSettingLabels(isDisturbing, isBlacklisted(), isSubscribed);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        });
        // As with the blacklist, this feedback is sent before the server answers. cancelNoDisturb
        // sends none.
        ChatManager.getCallback().feedback("ADD_NODISTURBING");
    }


    public void cancelNoDisturb(long uid) {
        ImApi.disableDisturb(uid, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                value.showToast(R.string.im_undisturb_success);
                conversation.setFoldState(0);
                isDisturbing = false;
                value.updateSettingLabels(isDisturbing, isBlacklisted(), isSubscribed);
            }

            @Override
            public void onFailure(int i, @Nullable String s, @Nullable Throwable throwable) {

            }
        });
    }

    public boolean isDisturbing() {
        return isDisturbing;
    }

    public boolean isBlacklisted() {
        return isBlacklisted;
    }


    public void loadCallInfo(long peerId) {
        // The JSON is built by concatenation. For example, videoCallType 1 gives
        // {"VideoCallType":1}.
        String info = "{\"VideoCallType\":" + ChatSessionManager.getUserInfo().videoCallType + "}";
        ApiCallback<JSONObject> callback = new ApiCallback<JSONObject>() {


            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A response without "data" ends the callback silently. Missing "user" or "id"
                    // shows an error toast instead.
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        IMEvent imEvent = new IMEvent();
                        if (!dataObject.has("user")) {
                            value.showToast(R.string.im_call_info_error);
                            return;
                        }
                        JSONObject userObj = dataObject.getJSONObject("user");
                        // The user's uid, as text, goes into nickname, and the user's nickname
                        // goes into extraText.
                        imEvent.nickname = userObj.getInt("uid") + "";
                        imEvent.avatarUrl = userObj.getString("avatar");
                        imEvent.extraText = userObj.getString("nickname");
                        // extra is 1 only when videoCallType is exactly 1; any other value gives
                        // 0.
                        if (ChatSessionManager.getUserInfo().videoCallType == 1) {
                            imEvent.extra = 1;
                        } else {
                            imEvent.extra = 0;
                        }
                        if (!dataObject.has("id")) {
                            value.showToast(R.string.im_call_info_error);
                            return;
                        }
                        imEvent.timestamp = dataObject.getLong("id");
                        value.openVideoCall(imEvent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable Throwable throwable) {
                // The server's failure message is shown as-is.
                value.showToast(message);
            }
        };
        ImApi.inviteLinkup(peerId, info, callback);
    }

    public void stopOtherVideoPlay(long currentMsgId) {
        // For each message of type 12 except the one with currentMsgId, calls onFailure on its
        // channel listener if it has one.
        for (KasImMessage msg : messages) {
            if (msg.type == 12) {
                LogUtils.debug("IMMessageListPresenter", "stopOtherMessagePlay msgId=" + msg.serverId + ",excludeMsgId=" + currentMsgId);
                if (msg.serverId != currentMsgId) {
                    ActionListener actionListener = msg.getChannel();
                    LogUtils.debug("IMMessageListPresenter", "stopOtherMessagePlay listener=" + actionListener);
                    if (actionListener != null) {
                        actionListener.onFailure();
                    }
                }
            }
        }
    }

    /**
     * 播放下一个未读语音
     */
    public void playNextUnreadVideo(long currentTS) {
        for (KasImMessage msg : messages) {
            // Only the first message in list order that has type 12, direction 2 and a createdAt
            // later than currentTS is handled. If that message is selfOwned, the scan stops
            // without acting.
            if (msg.type == 12 && msg.direction == 2) {
                LogUtils.debug("IMMessageListPresenter", "playNextUnreadVideoMessage mTime=" + msg.createdAt + ",timestamp=" + currentTS);
                if (msg.createdAt > currentTS) {
                    if (msg.selfOwned) {
                        break;
                    }
                    ActionListener na = msg.getChannel();
                    LogUtils.debug("IMMessageListPresenter", "playNextUnreadVideoMessage listener=" + na + ",msgId=" + msg.serverId);
                    if (na != null) {
                        int position = messages.indexOf(msg);
                        LogUtils.debug("IMMessageListPresenter", "playNextUnreadVideoMessage scrollToMessage=" + position);
                        value.scrollToPosition(position);
                        // Playback is posted to the main thread through RxExecutor rather than run
                        // inline, so it runs after scrollToPosition has been called.
                        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> playMedia(na));

                    } else {
                        int position = messages.indexOf(msg);
                        LogUtils.debug("IMMessageListPresenter", "playNextUnreadVideoMessage scrollToMessage=" + position + " and auto play");
                        // With no listener attached, the message is flagged pending and scrolled
                        // into view instead of being played here.
                        msg.pending = true;
                        value.scrollToPosition(position);
                    }
                    break;
                }
            }
        }
    }

    private static void playMedia(ActionListener na) {
        na.onSuccess();
    }
}
