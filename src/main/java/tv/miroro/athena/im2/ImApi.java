/*
 * Static entry points that the chat UI calls to reach the IM backend, over two routes. The first
 * route builds a parameter map and adds the IM session token in withToken. It then sends a GET or
 * POST through the HttpClient found by Router and relays the result to an ApiCallback through
 * ApiHttpCallback. The second route calls the IM client library (ImClientExecutor, UserApi,
 * BlacklistApi, DisturbApi, ConfigApi) and turns its callbacks into ApiCallback or
 * ApiActionCallback calls, calling onStart first and accepting a null callback. Some successful
 * results are also pushed into ChatSessionManager, the only shared state these methods touch.
 */
package tv.miroro.athena.im2;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.miroro.imclient.ErrorResponse;
import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.ImMessageSendCallback;
import com.miroro.imclient.config.ChatConfig;
import com.miroro.imclient.http.CompletionCallback;
import com.miroro.imclient.http.ResultCallback;
import com.miroro.imclient.http.api.BlacklistApi;
import com.miroro.imclient.http.api.ConfigApi;
import com.miroro.imclient.http.api.DisturbApi;
import com.miroro.imclient.http.api.UserApi;
import com.miroro.imclient.json.ImJsonObject;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.FlowWrapper;
import com.miroro.imclient.message.category.chat.ImUserShareChatMessage;
import com.miroro.imclient.message.category.chat.notify.ImUserLeaveChatMessage;
import com.miroro.imclient.message.category.chat.notify.ImUserOnChatMessage;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.toolkit.analytics.Analytics;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.basis.http.HttpClient;
import tv.miroro.basis.http.HttpConfig;
import tv.miroro.basis.http.callback.DownloadCallback;
import tv.miroro.basis.http.callback.JsonCallback;
import tv.miroro.basis.http.option.RequestOption;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;

/**
 * Has no fields of its own, so calls can be made in any order; the only state changed is in
 * ChatSessionManager and the IM client.
 */
public class ImApi {

    /**
     * Builds a page URL by appending a fixed path and query to HttpConfig.getWebHost(); only type
     * 2 and type 3 are mapped.
     */
    public static String getHelpUrl(int type) {
        String url = "";

        // Any other type matches no case, so the initial empty string is returned and no host is
        // prepended.
        switch (type) {
            case 2:
                url = HttpConfig.getWebHost() + "m/help/detail.htm?helpQua=3&helpIndex=new";
                break;
            case 3:
                url = HttpConfig.getWebHost() + "m/password.htm?isVerify=false";
                break;
        }

        return url;
    }

    /**
     * Joins every key into one comma-separated string sent as "keys". For example ["a","b","c"]
     * becomes "a,b,c". A null or empty list still posts the request, with "keys" set to the empty
     * string.
     */
    public static void refuseAllInvites(List<String> mcList, ApiCallback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        if (!AppUtils.isCollectionEmpty(mcList)) {
            for (int i = 0; i < mcList.size(); i++) {
                // The separator is written before every element except the first, so the result
                // never starts or ends with a comma.
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(mcList.get(i));
            }
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("keys", sb.toString());
        requestApiPost(HttpConfig.getMicHost(), "api/mic/room/invite/refuse-all.htm?", params, callback);
    }

    /**
     * Posts to the mic host rather than the API host; the mcId argument travels under the
     * parameter name "mc".
     */
    public static void agreeMicInvite(String targetKey, String mcId, ApiCallback<JSONObject> apiCallback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("targetKey", targetKey);
        params.put("mc", mcId);
        requestApiPost(HttpConfig.getMicHost(), "api/mic/room/live/user/agree.htm?", params, apiCallback);
    }


    /**
     * The analytics event is recorded before the request is built, so it is counted even when no
     * HttpClient is routed and nothing is sent.
     */
    public static void subscribeUser(ApiCallback<JSONObject> callback,String uid,String params) {
        Analytics.getInstance().getTracker().onEvent("SUBSCRIBE_USER");
        Map<String, Object> param = new HashMap<>(5);
        param.put("uid", uid);
        // Extra parameters are decoded by IMUtils and merged after "uid", so a decoded entry with
        // the same key replaces the uid argument.
        param.putAll(IMUtils.unmarshallParams(params));
        requestApiPost(HttpConfig.getApiHost(), "api/subscriber/subscribe.htm?", param, callback);
    }


    /**
     * Same request shape as subscribeUser, without the analytics event, posted to the unsubscribe
     * endpoint.
     */
    public static void unsubscribeUser(ApiCallback<JSONObject> callback,String uid,String params) {
        Map<String, Object> param = new HashMap<>(5);
        param.put("uid", uid);
        param.putAll(IMUtils.unmarshallParams(params));
        requestApiPost(HttpConfig.getApiHost(), "api/subscriber/unsubscribe.htm?", param, callback);
    }


    /**
     * All three arguments go out as separate form fields; the numeric sendType and areaCode are
     * stored boxed in the map.
     */
    public static void sendSmsCode(ApiCallback<JSONObject> callback, String phoneNum, int sendType,int areaCode) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("phoneNum", phoneNum);
        params.put("sendType", sendType);
        params.put("areaCode", areaCode);
        requestApiPost(HttpConfig.getApiHost(), "api/sms/send.htm", params, callback);
    }

    /**
     * Sends the number, the code the user typed and the area code together, so the server can
     * match them against the code it sent.
     */
    public static void verifyPhoneCode(ApiCallback<JSONObject> callback, String phoneNum, String phoneVerifyCode,int areaCode) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("phoneNum", phoneNum);
        params.put("phoneVerifyCode", phoneVerifyCode);
        params.put("areaCode", areaCode);
        requestApiPost(HttpConfig.getApiHost(), "api/phone/verify.htm", params, callback);
    }

    /**
     * Passes null params; withToken turns that into a map whose only entry is the token.
     */
    public static void getAreaList(ApiCallback<JSONObject> callback) {
        requestApi(HttpConfig.getApiHost(), "api/i18n/phone/area-list.htm", null, callback);
    }


    /**
     * HTTP route to the API host, with the uid sent as a long.
     */
    public static void addFriend(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        requestApiPost(HttpConfig.getApiHost(), "api/friend/add?", params, callback);
    }

    /**
     * HTTP variant on the API host taking a long uid; addUserToBlacklist reaches the same feature
     * through BlacklistApi with a string uid.
     */
    public static void addToBlacklist(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        requestApiPost(HttpConfig.getApiHost(), "api/blacklist/add?", params, callback);
    }

    /**
     * HTTP counterpart of addToBlacklist; removeUserFromBlacklist is the BlacklistApi route.
     */
    public static void removeFromBlacklist(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        requestApiPost(HttpConfig.getApiHost(), "api/blacklist/remove?", params, callback);
    }

    /**
     * A GET on the chat host, unlike the surrounding POSTs; the relation arrives as raw JSON in
     * the callback.
     */
    public static void getChatRelation(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        requestApi(HttpConfig.getChatHost(), "api/chat-message/get-relation?", params, callback);
    }

    /**
     * Shares its endpoint with disableDisturb; only the boolean "action" field, true here, tells
     * the server which way to switch.
     */
    public static void enableDisturb(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("action", true);
        requestApiPost(HttpConfig.getChatHost(), "api/chat-message/disturb?", params, callback);
    }

    /**
     * Same endpoint as enableDisturb with "action" set to false.
     */
    public static void disableDisturb(long uid, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("action", false);
        requestApiPost(HttpConfig.getChatHost(), "api/chat-message/disturb?", params, callback);
    }

    /**
     * Asks the IM client to reconnect before posting the invite. The reconnect is issued whatever
     * the HTTP request later returns.
     */
    public static void inviteLinkup(long uid, String message, ApiCallback<JSONObject> callback) {
        ImClientExecutor.reConnect();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("message", message);
        requestApiPost(HttpConfig.getChatHost(), "api/user-linkup/invite?", params, callback);
    }

    /**
     * Keyed by the linkup "id" rather than a user uid, and carries an optional reply message.
     */
    public static void agreeLinkup(long id, String message, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("message", message);
        requestApiPost(HttpConfig.getChatHost(), "api/user-linkup/agree?", params, callback);
    }

    /**
     * Only the linkup id is sent, so the caller must keep the id from the invite to cancel it.
     */
    public static void cancelLinkup(long id, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        requestApiPost(HttpConfig.getChatHost(), "api/user-linkup/cancel?", params, callback);
    }

    /**
     * The empty map makes the request carry only the token.
     */
    public static void getPocketChatList(ApiCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        requestApi(HttpConfig.getApiHost(), "api/pocket/get-chat-list?", params, callback);
    }

    public static void purchasePocket(int id, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        requestApiPost(HttpConfig.getApiHost(), "api/pocket/purchase?", params, callback);
    }

    /**
     * Posts to the chat host. userTargetId is sent as "uid", and extraInfo is passed through as
     * given.
     */
    public static void sendPocket(long userTargetId, int pocketId, long fid, String extraInfo, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", userTargetId);
        params.put("pocketId", pocketId);
        params.put("fid", fid);
        params.put("extraInfo", extraInfo);
        requestApiPost(HttpConfig.getChatHost(), "api/user/chat-message/send-pocket?", params, callback);
    }


    /**
     * Paging values are forwarded unchanged: breakpoint is an opaque cursor string and pageSize
     * the requested count.
     */
    public static void getSubscribeList(String breakpoint, int pageSize, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("breakpoint", breakpoint);
        params.put("pageSize", pageSize);
        requestApi(HttpConfig.getApiHost(), "api/subscriber/subscribe-list?", params, callback);
    }

    /**
     * Same paging shape as getSubscribeList, against the fans list endpoint.
     */
    public static void getFansList(String breakpoint, int pageSize, ApiCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("breakpoint", breakpoint);
        params.put("pageSize", pageSize);
        requestApi(HttpConfig.getApiHost(), "api/subscriber/fans-list?", params, callback);
    }


    /**
     * Fetches the mutual subscribe list through DisturbApi and converts each ImUser with
     * ImContactConverter. The converted list is stored in ChatSessionManager and then handed to
     * the callback. onStart runs on the calling thread before the request is issued.
     */
    public static void getContactList(final ApiCallback<List<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        DisturbApi.getMutualSubscribeList(new ResultCallback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> data) {
                // A null list is reported as failure code -1 with a null message, and the cached
                // contacts in ChatSessionManager are left untouched.
                if (data == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    LogUtils.error("ImApi", "get Contactlist failed, list is null");
                    return;
                }
                List<KasImContact> items = new ArrayList<>();
                for (ImUser user : data) {
                    items.add(ImContactConverter.toContact(user));
                }
                // The cache is updated before onSuccess, so code run from the callback already
                // reads the new contacts from ChatSessionManager.
                ChatSessionManager.getInstance().setContacts(items);
                LogUtils.debug("ImApi", "getContactList success");
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "getContactList error code=" + error.getErrorCode() + " msg=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * The library callbacks are relayed on whatever thread ImClientExecutor uses, not moved to the
     * main thread as shareUserToChat does.
     */
    @WorkerThread
    public static void sendMessage(ImMessage message, final ApiCallback<ImMessage> callback) {
        if (callback != null) {
            callback.onStart();
        }
        ImClientExecutor.send(message, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage msg) {
                // The sent message, as returned by the library, is what reaches onSuccess, not the
                // instance passed in.
                LogUtils.debug("ImApi", "send " + msg.toString() + " success");
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }

            @Override
            public void onError(ErrorResponse error, ImMessage msg) {
                // Failure gives the caller only the code and message; the failed message object is
                // logged and then dropped.
                LogUtils.error("ImApi", "send " + msg.toString() + " fail code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Thin wrapper so callers can trigger a reconnect without depending on ImClientExecutor;
     * inviteLinkup makes the same call.
     */
    @WorkerThread
    public static void reconnect() {
        ImClientExecutor.reConnect();
    }

    /**
     * Builds a share message addressed to the parsed uid, carrying the nav item and, as sender,
     * the current IM user from ChatSessionManager. onStart runs on the calling thread. Success and
     * failure are both posted to the main thread through RxExecutor.
     */
    public static void shareUserToChat(String uid, NavItem navItem, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        ImUserShareChatMessage userShareChatMessage = new ImUserShareChatMessage();
        userShareChatMessage.setToUid(AppUtils.parseLong(uid));
        userShareChatMessage.setNavItem(navItem);
        userShareChatMessage.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        ImClientExecutor.send(userShareChatMessage, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage imMessage) {
                // Posting through RxExecutor means the caller's callback runs on the main thread,
                // whichever thread the IM client reports on.
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> notifySuccess(callback));
            }

            // The null check lives in these helpers, so both result paths behave the same when no
            // callback was given.
            private void notifySuccess(ApiActionCallback callback) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            private void notifyError(ApiActionCallback callback, ErrorResponse error) {
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                // errorResponse is captured by the lambda and read later on the main thread.
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> notifyError(callback, errorResponse));
            }
        });
    }

    /**
     * Tells the server that the user is entering (enter true) or leaving a one-to-one chat with
     * uid. Target type 1 is set on both messages. Results are only logged, and there is no
     * callback to the caller.
     */
    public static void setSingleChatState(String uid, boolean enter) {
        if (enter) {
            ImUserOnChatMessage onSingleChatMessage = new ImUserOnChatMessage();
            onSingleChatMessage.setTargetUid(AppUtils.parseLong(uid));
            onSingleChatMessage.setTargetType(1);
            // The enter message is sent without checking the connection state; only the leave
            // branch below checks it.
            ImClientExecutor.send(onSingleChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage imMessage) {
                    LogUtils.debug("ImApi", "enterSingleChat " + imMessage.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                    LogUtils.error("ImApi", "enterSingleChat " + imMessage.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        } else {
            // When not connected, the leave notice is skipped entirely rather than queued.
            if (!ChatManager.getInstance().isConnected()) {
                return;
            }
            ImUserLeaveChatMessage leaveSingleChatMessage = new ImUserLeaveChatMessage();
            leaveSingleChatMessage.setTargetUid(AppUtils.parseLong(uid));
            leaveSingleChatMessage.setTargetType(1);
            ImClientExecutor.send(leaveSingleChatMessage, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage imMessage) {
                    LogUtils.debug("ImApi", "leaveSingleChat " + imMessage.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse errorResponse, ImMessage imMessage) {
                    LogUtils.error("ImApi", "leaveSingleChat " + imMessage.toString() + " fail code=" + errorResponse.getErrorCode() + " error=" + errorResponse.getErrorMessage());
                }
            });
        }
    }


    /**
     * Loads a fresh user card for the parsed uid and hands the ImUser to the callback unchanged.
     */
    public static void getLatestUserInfo(String uid, final ApiCallback<ImUser> callback) {
        if (callback != null) {
            callback.onStart();
        }
        UserApi.getUserCard(AppUtils.parseLong(uid), new ResultCallback<ImUser>() {
            @Override
            public void onSuccess(ImUser imUser) {
                // A null user is reported as failure -1 with an empty-string message, while the
                // other null cases in this class pass a null message.
                if (imUser != null) {
                    if (callback != null) {
                        callback.onSuccess(imUser);
                    }
                    LogUtils.debug("ImApi", "getLatestUserInfo success user=" + (imUser == null ? "" : imUser.toString()));
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "", null);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "getLatestUserInfo error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Same conversion as getContactList, but the result is not stored in ChatSessionManager; only
     * the callback receives it.
     */
    public static void getBlacklist(final ApiCallback<List<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        BlacklistApi.getBlacklist(new ResultCallback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> data) {
                // A null list becomes failure -1 with no message; an empty list is a success with
                // an empty result.
                if (data == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    LogUtils.error("ImApi", "get blacklist failed, list is null");
                    return;
                }
                List<KasImContact> items = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    items.add(ImContactConverter.toContact(data.get(i)));
                }
                LogUtils.debug("ImApi", "get blacklist success");
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "get blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Reached only through updateBlacklist. The uid string is parsed to a long before BlacklistApi
     * is called, and the same uid is echoed in the success log.
     */
    private static void addUserToBlacklist(final String uid, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        BlacklistApi.addToBlacklist(AppUtils.parseLong(uid), new CompletionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("ImApi", "add to blackLisst " + uid + " success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "add to blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Mirror of addUserToBlacklist; also reached only through updateBlacklist.
     */
    private static void removeUserFromBlacklist(final String uid, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        BlacklistApi.removeFromBlacklist(AppUtils.parseLong(uid), new CompletionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("ImApi", "remove " + uid + " from blacklist success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "remove blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }


    /**
     * Single switch between the two BlacklistApi routes. Each route calls callback.onStart itself,
     * so the caller must not call it again.
     */
    public static void updateBlacklist(boolean isAdd, String uid, ApiActionCallback callback) {
        if (isAdd) {
            addUserToBlacklist(uid, callback);
        } else {
            removeUserFromBlacklist(uid, callback);
        }
    }

    /**
     * Loads one page of the do-not-disturb list from the given breakpoint. Count and breakpoint
     * are copied into a new FlowWrapper whose items are converted contacts. The caller can pass
     * the returned breakpoint back in to load the next page.
     */
    public static void getUndisturbedList(String breakPoint, final ApiCallback<FlowWrapper<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        DisturbApi.getDisturbList(breakPoint, new ResultCallback<FlowWrapper<ImUser>>() {
            @Override
            public void onSuccess(FlowWrapper<ImUser>  data) {
                // Only a null wrapper is treated as failure; getItems() is later iterated without
                // a null check.
                if (data == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    LogUtils.error("ImApi", "get undisturbed list failed, list is null");
                    return;
                }
                LogUtils.debug("ImApi", "get undisturbed success");
                // Conversion happens inside the callback check, so with no callback the fetched
                // page is discarded without building contacts.
                if (callback != null) {
                    FlowWrapper<KasImContact> items = new FlowWrapper<>();
                    items.setCount(data.getCount());
                    items.setBreakpoint(data.getBreakpoint());
                    List<KasImContact> list = new ArrayList<>();
                    // The list is attached before it is filled; it is the same object, so items
                    // ends up holding every converted user.
                    items.setItems(list);
                    List<ImUser> users = data.getItems();
                    for (int i = 0; i < users.size(); i++) {
                        list.add(ImContactConverter.toContact(users.get(i)));
                    }
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "get blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Library route keyed by a uid string; the HTTP enableDisturb above takes a long and hits a
     * chat endpoint directly.
     */
    public static void addUndisturbed(String uid, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        DisturbApi.enableDisturb(uid, new CompletionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("ImApi", "add undisturbed success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "add undisturbed  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Library counterpart of disableDisturb, with the same callback shape as addUndisturbed.
     */
    public static void removeUndisturbed(String uid, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        DisturbApi.disableDisturb(uid, new CompletionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("ImApi", "add undisturbed success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "add undisturbed  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Fetches all chat settings and turns them into a map from config type to value. The map is
     * applied to ChatSessionManager before the callback receives it.
     */
    public static void getChatConfigs(final ApiCallback<LinkedHashMap<Integer, String>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        ConfigApi.getConfigList(new ResultCallback<List<ChatConfig>>() {
            @Override
            public void onSuccess(List<ChatConfig> data) {
                if (data == null) {
                    LogUtils.error("ImApi", "get chatfonfigs failed ,list is null");
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    return;
                }
                // LinkedHashMap keeps server order. For example, entries (5,"a"), (7,"b"), (5,"c")
                // give {5="c", 7="b"}: the later value wins, but key 5 keeps its first position.
                LinkedHashMap<Integer, String> settings = new LinkedHashMap<>();
                for (ChatConfig config : data) {
                    settings.put(config.getType(), config.getValue());
                }
                // Settings are applied before onSuccess, so the callback already sees the new
                // values in ChatSessionManager.
                ChatSessionManager.getInstance().applySettings(settings);
                if (callback != null) {
                    callback.onSuccess(settings);
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "get chatfonfigs  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Saves one setting on the server. On success the caller is notified first, and the value is
     * then written into ChatSessionManager, so code inside onSuccess still sees the previous local
     * setting. On failure the local setting is not changed.
     */
    public static void setChatConfig(final ChatConfig config, final ApiActionCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        ConfigApi.setConfig(config, new CompletionCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("ImApi", "set chat config success " + config.toString());
                if (callback != null) {
                    callback.onSuccess();
                }
                ChatSessionManager.getInstance().applySetting(config.getType(), config.getValue());
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "set chatconfig failed  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Fetches the per-user conversation config for the parsed uid and passes the ImJsonObject
     * through unchanged; a null result becomes failure -1.
     */
    public static void getConversationConfig(String uid, final ApiCallback<ImJsonObject> callback) {
        if (callback != null) {
            callback.onStart();
        }
        UserApi.getUserConfig(AppUtils.parseLong(uid), new ResultCallback<ImJsonObject>() {
            @Override
            public void onSuccess(ImJsonObject data) {
                if (data == null) {
                    LogUtils.error("ImApi", "getConversationConfig failed ,data is null");
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    return;
                }
                LogUtils.debug("ImApi", "getConversationConfig success");
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                LogUtils.error("ImApi", "set chatconfig failed  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Uploads through the routed HttpClient. If no client is registered the call does nothing, and
     * the callback is never invoked.
     */
    public static void uploadFile(String fileType, File file, JsonCallback callback) {
        HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        if (client != null) {
            client.uploadFile(fileType, file, callback);
        }
    }

    /**
     * Downloads url into file through the routed HttpClient; without one nothing happens.
     */
    public static void downloadFile(String url, File file, DownloadCallback callback) {
        HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        if (client != null) {
            client.download(url, file, callback);
        }
    }
    /**
     * Delegates to the routed UploadComponent, passing vendor and target through untouched. With
     * no component registered nothing happens and no callback fires.
     */
    public static void uploadFileRouted(int vendor, String target, File uploadFile, UploadComponent.UploadCallback callback) {
        UploadComponent component = Router.getInstance().getComponent(UploadComponent.class);
        if (component != null) {
            component.uploadFile(vendor, target, uploadFile, callback);
        }
    }

    /**
     * Shared GET helper for the HTTP methods above. When Router has no HttpClient the request is
     * dropped silently and the callback receives nothing, not even onStart.
     */
    private static void requestApi(String host, String path, Map<String, Object> params, ApiCallback<JSONObject> callback) {
        HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        if (client != null) {
            client.get(host, path, withToken(params), RequestOption.defaultOption(), new ApiHttpCallback(callback));
        }
    }

    /**
     * The params plus the session token of the IM login, which the servers read from every call.
     */
    private static Map<String, Object> withToken(Map<String, Object> params) {
        // A copy is made so the caller's map is never modified, and a null map still yields a
        // usable one.
        Map<String, Object> all = params == null ? new HashMap<>() : new HashMap<>(params);
        // The token is read when each request is built and overwrites any "token" key the caller
        // supplied.
        all.put("token", com.miroro.imclient.config.ImClientConfig.getClientInfoFetcher().get().getToken());
        return all;
    }

    /**
     * POST twin of requestApi, with the same token handling and the same silent drop when no
     * HttpClient is routed.
     */
    private static void requestApiPost(String host, String path, Map<String, Object> params, ApiCallback<JSONObject> callback) {
        HttpClient client = Router.getInstance().getComponent(HttpClient.class);
        if (client != null) {
            client.post(host, path, withToken(params), RequestOption.defaultOption(), new ApiHttpCallback(callback));
        }
    }

    /**
     * Http回调转换
     */
    private static class ApiHttpCallback extends JsonCallback {
        /**
         * One wrapper is created per request, so this reference is not shared between calls.
         */
        private ApiCallback<JSONObject> callback;

        ApiHttpCallback(ApiCallback<JSONObject> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            // onStart is forwarded only if the HttpClient calls it on this wrapper; for the HTTP
            // routes nothing in ImApi calls it directly.
            if (callback != null) {
                callback.onStart();
            }
        }

        /**
         * The response text is dropped; only the parsed JSON body is passed on.
         */
        @Override
        public void onSuccess(String response, JSONObject rspJson) {
            if (callback != null) {
                callback.onSuccess(rspJson);
            }
        }

        @Override
        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable String extra) {
            if (callback != null) {
                callback.onFailure(errorCode, errorMsg, null);
            }
        }
    }
}
