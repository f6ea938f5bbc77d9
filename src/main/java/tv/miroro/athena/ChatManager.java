/*
 * Configures the IM client, connects it and turns each incoming batch of chat messages into
 * per-user lists of KasImMessage for ChatSessionManager and the event bus. It also sends outgoing
 * image, video and pocket messages. init copies the server settings into ImClientConfig and must
 * run before connect, which registers the listeners and only then starts ImClientExecutor.
 * Connection codes become a KeyedEvent kept in static currentStatus, and a code-5 status tears the
 * singleton down through release on the main thread. Outgoing media are compressed or uploaded
 * first, and the resulting file id or URL is then sent over the socket, with each stage reported
 * to the message's PlaybackListener.
 */
package tv.miroro.athena;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.barrier.ImChatBarrierMessage;
import com.miroro.imclient.message.category.chat.ImUserAssistantChatMessage;
import com.miroro.imclient.message.category.chat.ImUserAudioChatMessage;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessage;
import com.miroro.imclient.message.category.chat.ImUserShareChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTencentChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTipsChatMessage;
import com.miroro.imclient.message.category.chat.ImUserUnSupportChatMessage;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessage;
import com.miroro.imclient.message.category.chat.notify.ImNotifyMessage;
import com.miroro.imclient.message.category.chat.notify.ImQqverifyNotifyMessage;
import com.miroro.imclient.message.category.chat.notify.ImUserChatNotifyClearMessage;
import com.miroro.imclient.message.category.user.ImUserLiveStatusMessage;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.AppConfig;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.toolkit.image.ImageProcessor;
import com.miroro.zues.toolkit.image.ImageResult;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.BitmapUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.widget.fresco.FrescoBitmapLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.im.ImHttpRequester;
import tv.miroro.athena.im.ImLogger;
import tv.miroro.athena.im.ParamSigner;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.im2.ImContactConverter;
import tv.miroro.athena.im.callback.ImCallbacks;
import tv.miroro.athena.im.callback.ImMessageListener;
import tv.miroro.athena.im.invite.MicInviteManager;
import tv.miroro.athena.im.message.ShareMessageHandler;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.KeyedEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.PocketMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.ui.dialog.IMAgreeDialog;
import tv.miroro.athena.ui.dialog.IMInvitationDialog;
import tv.miroro.basis.http.HttpConfig;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.RoomService;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;
import tv.miroro.basis.router.facade.component.UploadComponent;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.chat.ChatMessageDispatcher;
import tv.miroro.internal.core.file.FileUtils;
import tv.miroro.internal.core.executor.TaskExecutor;
import tv.miroro.nike.CSFeedbackMgr;

/**
 * Process-wide singleton whose static fields outlive the instance: release drops the instance and
 * clears currentStatus, but imCallbacks and initialized keep their values.
 */
public class ChatManager {
    /**
     * Created lazily by getInstance; volatile stops another thread from seeing a partly built
     * instance through the unlocked first read.
     */
    private static volatile ChatManager instance = null;

    /**
     * Assigned only in init. handleInvitation, handleMicRoomAgree, notifyTDFeedback and
     * showUserLevelUpDialog call through it directly, so init must have run with a non-null
     * callback before those paths are reached.
     */
    private static volatile ImCallbacks imCallbacks = null;

    /**
     * Assigned only in init, where it becomes true after every config setter has run; nothing in
     * this class sets it back to false.
     */
    private static volatile boolean initialized = false;

    /**
     * Last status stored through setConnectStatus, whether by notifyConnectStatus, the logged-out
     * notify branch or an outside caller; null before the first status and after destroy.
     */
    private static volatile KeyedEvent currentStatus = null;

    /**
     * Replaced on every connect from the caller's config. Each use checks it for null, because the
     * config may carry none.
     */
    private ImMessageListener messageListener;

    /**
     * These count dialogs currently shown. Only the reset methods and destroy bring them back to
     * 0.
     */
    private int invitationCount = 0;
    /**
     * While this is above 0, dispatchMessage only queues share invitations and handleMicRoomAgree
     * only queues agree messages.
     */
    private int agreeCount = 0;
    /**
     * Guards connect against a second run. It becomes true only after ImClientExecutor.init
     * returns and false again in destroy.
     */
    private boolean connected = false;

    /**
     * Receives nav type 600 share messages through cacheShareMessage on a background task.
     */
    private final ShareMessageHandler shareMessageHandler = new ShareMessageHandler();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ChatManager() {

    }

    /**
     * Host, port and API host are copied from HttpConfig when this runs. Later changes there are not
     * seen until init runs again.
     */
    public static void init(final ImCallbacks callback) {
        // Every ImClientConfig setter runs here, before connect starts ImClientExecutor, so the
        // executor starts with host, port, requester, signer and logger already set.
        imCallbacks = callback;
        ImClientConfig.setHost(HttpConfig.getHost());
        ImClientConfig.setPort(HttpConfig.getPort());
        ImClientConfig.setApiHost(HttpConfig.getImApiHost());
        ImClientConfig.setRequestHandler(new ImHttpRequester());
        ImClientConfig.setRequestSigner(new ParamSigner());
        ImClientConfig.setLogger(new ImLogger());
        // The file sits in the im folder under external storage. Once it exists, later init calls
        // skip creating it.
        File nomedia = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/flyto/im", ".nomedia");
        if (!nomedia.exists()) {
            try {
                // mkdirs runs first because createNewFile throws IOException when the parent
                // directory is missing. Any IOException is only printed, and init still goes on to
                // mark itself initialized.
                nomedia.getParentFile().mkdirs();
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set last, so isInitialized turns true only after the config setters above have run.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null before any status has been stored or after release has run destroy.
     */
    public static KeyedEvent getConnectStatus() {
        return currentStatus;
    }

    public static ImCallbacks getCallback() {
        return imCallbacks;
    }

    /**
     * Double-checked locking: the unlocked first read keeps the common path free of the lock, and
     * the second read inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a fresh instance with both counters at 0 and
     * connected false, so connect must run again before messages flow. Calling it while no
     * instance exists does nothing.
     */
    public static void release() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Resets this instance's counters and the static status, calls onSyncFinished on the listener,
     * closes the IM client executor and then releases ChatSessionManager, in that order.
     */
    private void destroy() {
        LogUtils.debug("ChatManager", "destroy() <----");
        connected = false;
        currentStatus = null;
        invitationCount = 0;
        agreeCount = 0;
        if (messageListener != null) {
            messageListener.onSyncFinished();
        }
        LogUtils.debug("ChatManager", "ImClientExecutor.close()<----");
        ImClientExecutor.close();
        LogUtils.debug("ChatManager", "ImClientExecutor.close()---->");
        ChatSessionManager.release();
        LogUtils.debug("ChatManager", "destroy() ---->");
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs once per instance: a second call while connected only logs an error and returns. It
     * prepares the session and the listener, registers the status, live-status and message
     * listeners with ImClientConfig, and starts ImClientExecutor last, so the handlers are in
     * place before the client starts.
     */
    public void connect(Looper looper, final tv.miroro.athena.ImClientConfig clientConfig) {
        LogUtils.debug("ChatManager", "connect()<----");
        if (connected) {
            LogUtils.error("ChatManager", "connect() already inited---->");
            return;
        }
        // The listener is taken before the session work below, because clearMessages is called on
        // it right after the conversation list is rebuilt.
        messageListener = clientConfig.messageListener;
        // The session needs the user info before initConversationList builds the list.
        ChatSessionManager.getInstance().setUserInfo(clientConfig.userInfo);
        ChatSessionManager.getInstance().initConversationList();
        if (messageListener != null) {
            messageListener.clearMessages();
        }
        ImClientConfig.setClientInfoFetcher(clientConfig.clientInfoFetcher);
        // Every client state change goes through notifyConnectStatus, which maps the raw code to a
        // KeyedEvent and stores it.
        ImClientConfig.setClientStateListener((code, msg) -> {
            notifyConnectStatus(code, msg);
        });
        // Live-status updates bypass the message map and become contact updates in
        // onUserLiveStatus.
        ImClientConfig.setUserLiveStatusListener(message -> {
            onUserLiveStatus(message);
        });
        ImClientConfig.setMessageListener(
                new AppImMessageListener() {
                    @Override
                    public void onSingleChatMessageReceived(List<ImMessage> list) {
                        // A null or empty batch is logged and dropped, so no map is posted for it.
                        if (AppUtils.isCollectionEmpty(list)) {
                            LogUtils.error("ChatManager", "param or handler is null!");
                            return;
                        }
                        // One map per batch, keyed by the strings the dispatcher uses, holding
                        // lists of converted messages; it is filled during the loop and handed
                        // over once at the end.
                        final Map<String, ArrayList<KasImMessage>> map = new HashMap<>(5);
                        for (ImMessage message : list) {
                            String type = message.getType();
                            LogUtils.debug("ChatManager", "onSingleChatMessageReceived type:" + type);
                            // Messages with no type are skipped, and types that match no case
                            // below pass through the switch without touching the map.
                            if (AppUtils.isNullOrNullString(type)) {
                                continue;
                            }
                            // Most cases check instanceof before casting, so a message whose type
                            // string and class disagree is skipped rather than added.
                            switch (type) {
                                case "ImUserChatNotifyClearMessage":
                                    LogUtils.debug("ChatManager", "ImUserChatNotifyClearMessage:" + message.toString());
                                    if (message instanceof ImUserChatNotifyClearMessage) {
                                        final ImUserChatNotifyClearMessage clearMessage = (ImUserChatNotifyClearMessage) message;
                                        // A clear notice is handled on a background task and adds
                                        // nothing to map.
                                        runInBackground(() -> {
                                            ChatSessionManager.getInstance().onNotifyClear(clearMessage);
                                        });
                                    }
                                    break;
                                case "ImUserVideoChatMessage":
                                    if (message instanceof ImUserVideoChatMessage) {
                                        final ImUserVideoChatMessage videoMessage = (ImUserVideoChatMessage) message;
                                        // updateContactIfCurrent picks the path. When it returns
                                        // true, the message goes to onVideoSent on a background
                                        // task; when false, it is converted into this batch's map
                                        // like any received video.
                                        if (IMUtils.updateContactIfCurrent(videoMessage)) {
                                            runInBackground(() -> {
                                                if (!ChatSessionManager.getInstance().onVideoSent(videoMessage)) {
                                                    // This fallback runs on a background task, after the
                                                    // loop may have ended. When onVideoSent returns false
                                                    // the message is dispatched and posted in its own map.
                                                    final Map<String, ArrayList<KasImMessage>> videoMap = new HashMap<>(1);
                                                    ChatMessageDispatcher.onVideoMessage(videoMessage, videoMap);
                                                    ChatSessionManager.getInstance().onMessagesReceived(videoMap);
                                                    EventBus.post(new BaseEvent(1, videoMap));
                                                }
                                            });
                                        } else {
                                            ChatMessageDispatcher.onVideoMessage((ImUserVideoChatMessage) message, map);
                                        }
                                    }
                                    break;
                                case "ImUserTextChatMessage":
                                    if (message instanceof ImUserTextChatMessage) {
                                        // Text, tips, audio and unsupported messages are converted
                                        // by ChatMessageDispatcher straight into map with no extra
                                        // checks.
                                        ChatMessageDispatcher.onTextMessage((ImUserTextChatMessage) message, map);
                                    }
                                    break;
                                case "ImUserTipsChatMessage":
                                    if (message instanceof ImUserTipsChatMessage) {
                                        ChatMessageDispatcher.onTipsMessage((ImUserTipsChatMessage) message, map);
                                    }
                                    break;
                                case "ImUserImageChatMessage":
                                    LogUtils.debug("ChatManager", "ImUserImageChatMessage:" + message.toString());
                                    if (message instanceof ImUserImageChatMessage) {
                                        final ImUserImageChatMessage imageMessage = (ImUserImageChatMessage) message;
                                        // Unlike video, an image whose contact check passes has no
                                        // dispatch fallback. It goes only to onImageSent, and nothing
                                        // is dispatched if that method does not handle it.
                                        if (IMUtils.updateContactIfCurrent(imageMessage)) {
                                            runInBackground(() -> {
                                                ChatSessionManager.getInstance().onImageSent(imageMessage);
                                            });
                                        } else {
                                            ChatMessageDispatcher.onImageMessage((ImUserImageChatMessage) message, map);
                                        }
                                    }
                                    break;
                                case "ImUserAudioChatMessage":
                                    if (message instanceof ImUserAudioChatMessage) {
                                        ChatMessageDispatcher.onAudioMessage((ImUserAudioChatMessage) message, map);
                                    }
                                    break;
                                case "ImUserPocketChatMessage":
                                    LogUtils.debug("ChatManager", "ImUserPocketChatMessage:" + message.toString());
                                    if (message instanceof ImUserPocketChatMessage) {
                                        final ImUserPocketChatMessage pocketMessage = (ImUserPocketChatMessage) message;
                                        // Pocket messages follow the same split as images:
                                        // onPocketSent on a background task when the contact check
                                        // passes, the batch map otherwise.
                                        if (IMUtils.updateContactIfCurrent(pocketMessage)) {
                                            runInBackground(() -> {
                                                ChatSessionManager.getInstance().onPocketSent(pocketMessage);
                                            });
                                        } else {
                                            ChatMessageDispatcher.onPocketMessage((ImUserPocketChatMessage) message, map);
                                        }
                                    }
                                    break;
                                case "ImUserUnSupportChatMessage":
                                    if (message instanceof ImUserUnSupportChatMessage) {
                                        ChatMessageDispatcher.onUnsupportedMessage((ImUserUnSupportChatMessage) message, map);
                                    }
                                    break;
                                case "ImUserTencentChatMessage":
                                    if (message instanceof ImUserTencentChatMessage) {
                                        final ImUserTencentChatMessage tencentMessage = (ImUserTencentChatMessage) message;
                                        // Tencent and system messages are converted in helper
                                        // methods that add one message each to map.
                                        onTencentMessage(tencentMessage, map);
                                    }
                                    break;
                                case "ImUserSystemChatMessage":
                                    // The case matches the type string ImUserSystemChatMessage,
                                    // but the object is handled only when it is an
                                    // ImUserAssistantChatMessage.
                                    if (message instanceof ImUserAssistantChatMessage) {
                                        final ImUserAssistantChatMessage systemMessage = (ImUserAssistantChatMessage) message;
                                        onSystemMessage(systemMessage, map);
                                    }
                                    break;
                                case "ImUserShareChatMessage":
                                    if (message instanceof ImUserShareChatMessage) {
                                        final ImUserShareChatMessage shareMessage = (ImUserShareChatMessage) message;
                                        // onShareMessage adds to map only for nav item types it
                                        // does not route elsewhere.
                                        onShareMessage(shareMessage, map);
                                    }
                                    break;
                                case "ImNotifyMessage":
                                    // Notify messages are mostly acted on at once instead of being
                                    // added to map; the only exception is action 3 of notify type
                                    // 4, which also adds a text message.
                                    final ImNotifyMessage notifyMessage = (ImNotifyMessage) message;
                                    // Type 3 posts event 15; types 1 and 2 call the ImCallbacks
                                    // returned by getCallback; type 4 branches on the meta action;
                                    // type 6 stores and posts a status; any other type does
                                    // nothing.
                                    if (notifyMessage.getNotifyType() == 3) {
                                        EventBus.post(new BaseEvent(15, notifyMessage));
                                    } else if (notifyMessage.getNotifyType() == 1) {
                                        ChatManager.getCallback().showGameInviteNotification(notifyMessage.getMeta().getGameId(), AppUtils.parseLong(notifyMessage.getNotifyTargetKey()),
                                                notifyMessage.getMeta().getUser().getUid(), notifyMessage.getMeta().getUser().getNickname(),
                                                notifyMessage.getMeta().getUser().getAvatar());
                                    } else if (notifyMessage.getNotifyType() == 2) {
                                        ChatManager.getCallback().toastUserLevelUp(AppUtils.parseInt(notifyMessage.getNotifyTargetKey()));
                                    } else if (notifyMessage.getNotifyType() == 4) {
                                        // This break leaves only the switch, not the loop, so the
                                        // remaining messages are still processed and the batch is
                                        // still posted.
                                        if (notifyMessage.getMeta() == null) {
                                            break;
                                        }
                                        // Action 1 posts event 20 only when symbol is 2, action 2
                                        // posts event 21 and action 3 posts event 22; any other
                                        // action only logs nothing and moves on.
                                        if (notifyMessage.getMeta().getAction() == 1) {
                                            if (notifyMessage.getMeta().getUser() == null) {
                                                break;
                                            }
                                            if (notifyMessage.getMeta().getSymbol() == 2) {
                                                IMEvent imeEvent = new IMEvent();
                                                imeEvent.nickname = "" + notifyMessage.getMeta().getUser().getUid();
                                                imeEvent.extraText = notifyMessage.getMeta().getUser().getNickname();
                                                imeEvent.avatarUrl = notifyMessage.getMeta().getUser().getAvatar();
                                                imeEvent.timestamp = AppUtils.parseLong(notifyMessage.getNotifyTargetKey());
                                                String meta = notifyMessage.getMeta().getMessage();
                                                LogUtils.debug("ChatManager", "received videoCall invitation message" + meta);
                                                // VideoCallType is read from the meta JSON. When the
                                                // text is empty or is not JSON with that int field,
                                                // extra keeps the value it already had and event 20
                                                // still posts.
                                                if (!AppUtils.isNullOrNullString(meta)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(meta);
                                                        imeEvent.extra = jsonObject.getInt("VideoCallType");
                                                        LogUtils.debug("ChatManager", "received videoCall invite VideoCallType=" + imeEvent.extra);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                EventBus.post(new BaseEvent(20, imeEvent));
                                            }
                                            LogUtils.debug("ChatManager", "received videoCall invitation");
                                        } else if (notifyMessage.getMeta().getAction() == 2) {
                                            String channel = notifyMessage.getMeta().getChannel();
                                            // videoType stays 0 when meta is empty or parsing
                                            // fails, so event 21 still posts with the channel and
                                            // 0.
                                            int videoType = 0;
                                            String meta = notifyMessage.getMeta().getMessage();
                                            if (!AppUtils.isNullOrNullString(meta)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(meta);
                                                    videoType = jsonObject.getInt("VideoCallType");
                                                    LogUtils.debug("ChatManager", "start talking received videoCall VideoCallType=" + videoType);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            BaseEvent.LabeledCount talkingInfo = new BaseEvent.LabeledCount(channel, videoType);
                                            EventBus.post(new BaseEvent(21, talkingInfo));
                                            LogUtils.debug("ChatManager", "received videoCall start talking");
                                        } else if (notifyMessage.getMeta().getAction() == 3) {
                                            String remark = notifyMessage.getMeta().getRemark();
                                            EventBus.post(new BaseEvent(22, remark));
                                            // Besides event 22, the stop notice is converted into
                                            // a text message in this batch's map, so it also shows
                                            // in the conversation.
                                            ChatMessageDispatcher.onTextMessage(ChatMessageDispatcher.convertNotify(notifyMessage), map);
                                            LogUtils.debug("ChatManager", "received videoCall stop talking");
                                        }
                                    } else if (notifyMessage.getNotifyType() == 6) {
                                        LogUtils.error("ChatManager", "im connect status : logged out, message=" + notifyMessage.getMeta().getMessage());
                                        // Code 5 is the same code notifyConnectStatus gives for
                                        // relogin. It is stored first, so getConnectStatus
                                        // reflects it until release clears it in destroy.
                                        KeyedEvent connectStatus = new KeyedEvent(5, notifyMessage.getMeta().getMessage());
                                        setConnectStatus(connectStatus);
                                        // Posting and release run together on the main thread;
                                        // release is called only after EventBus.post returns.
                                        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                                            EventBus.post(connectStatus);
                                            if (connectStatus.code == 5) {
                                                release();
                                            }
                                        });
                                    }
                                    break;
                                case "ImQqverifyNotifyMessage":
                                    if (message instanceof ImQqverifyNotifyMessage) {
                                        final ImQqverifyNotifyMessage qqMessage = (ImQqverifyNotifyMessage) message;
                                        onQqVerifyNotify(qqMessage);
                                    }
                                    break;
                                case "ImChatBarrierMessage":
                                    if (message instanceof ImChatBarrierMessage) {
                                        final ImChatBarrierMessage barrierMessage = (ImChatBarrierMessage) message;
                                        ChatMessageDispatcher.onBarrierMessage(barrierMessage, map);
                                        // The barrier message always goes into map; a non-empty
                                        // extra info also posts event 12 with that text.
                                        if (!AppUtils.isNullOrNullString(barrierMessage.getExtraInfo())) {
                                            EventBus.post(new BaseEvent(12, barrierMessage.getExtraInfo()));
                                        }
                                    }
                                    break;
                            }
                        }
                        // The batch is handed over once, on a background task, after the loop. For
                        // a batch of a text from user A and an image that passes the contact
                        // check, map holds only A's text, while the image reaches onImageSent
                        // separately. An all-bypassed batch still posts an empty map as event 1.
                        runInBackground(() -> {
                            ChatSessionManager.getInstance().onMessagesReceived(map);
                            EventBus.post(new BaseEvent(1, map));
                        });
                    }

                    @Override
                    public void onMessageReceived(Map<Integer, List<ImMessage>> map) {
                        ChatManager.this.onMessagesReceived(map);
                    }

                    @Override
                    public void onMicRoomMessageReceived(List<ImMessage> list) {
                        // Mic-room messages skip the single-chat map entirely and go to
                        // onMicRoomMessages.
                        ChatManager.this.onMicRoomMessages(list);
                    }
                });
        // Started after every listener and fetcher above is registered; connected becomes true
        // only if this call returns.
        ImClientExecutor.init();
        connected = true;
        LogUtils.debug("ChatManager", "connect()---->");
    }

    /**
     * Maps the client code to a KeyedEvent code: 900 or 500 gives 4, 901 gives 2, 0 gives 1, 1000
     * gives 5 and anything else 6. For example, code 1000 with a server message stores
     * KeyedEvent(5, message), then on the main thread posts it and calls release. Every other code
     * is posted without tearing anything down.
     */
    private void notifyConnectStatus(int code, String msg) {
        KeyedEvent connectStatus;
        if (code == 900 || code == 500) {
            LogUtils.error("ChatManager", "im connect status : occurs error, error code=" + code + " error msg=" + msg);
            connectStatus = new KeyedEvent(4, msg);
            setConnectStatus(connectStatus);
        } else if (code == 901) {
            // 正在登录
            LogUtils.debug("ChatManager", "im connect status : logining, error code=" + code + " error msg=" + msg);
            connectStatus = new KeyedEvent(2, msg);
            setConnectStatus(connectStatus);
        } else if (code == 0) {
            // 登录成功
            LogUtils.debug("ChatManager", "im connect status : success , code=" + code);
            connectStatus = new KeyedEvent(1, null);
            setConnectStatus(connectStatus);
        } else if (code == 1000) {
            // 需要重新登录
            LogUtils.error("ChatManager", "im connect status : startLogin , code=" + code + " error msg=" + msg);
            connectStatus = new KeyedEvent(5, msg);
            setConnectStatus(connectStatus);
        } else {
            // 未知错误
            LogUtils.error("ChatManager", "im connect status : unknown error , code=" + code + " error msg=" + msg);
            connectStatus = new KeyedEvent(6, msg);
            setConnectStatus(connectStatus);
        }
        // Each branch above assigns connectStatus exactly once; the final copy is what the
        // main-thread lambda captures.
        final KeyedEvent finalStatus = connectStatus;
        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
            EventBus.post(finalStatus);
            if (finalStatus.code == 5) {
                release();
            }
        });
    }

    /**
     * Drops a message with no user. Otherwise it converts the user to a contact with relation 1
     * when online and 2 when offline, then on one background task stores the contact, informs the
     * listener and may announce the friend coming online.
     */
    private void onUserLiveStatus(ImUserLiveStatusMessage message) {
        if (message == null || message.getUser() == null) {
            return;
        }
        final ImUser user = message.getUser();
        final KasImContact kasUser = ImContactConverter.toContact(user);
        kasUser.relation = user.isOnline() ? 1 : 2;
        runInBackground(() -> {
            ChatSessionManager.getInstance().addContact(kasUser);
            if (messageListener != null) {
                messageListener.onContactChanged(kasUser);
            }
            // All three must hold for the announcement: relation 1, isNotify true and a registered
            // callback.
            if (kasUser.relation == 1 && message.isNotify() && imCallbacks != null) {
                imCallbacks.onFriendOnLine(kasUser);
            }
        });
    }

    public void setConnectStatus(KeyedEvent value) {
        currentStatus = value;
    }

    /**
     * Casts the body to ShareMessageBody; both callers pass messages built by
     * KasImMessage.fromShareChat. Nav type 6 also marks a list dot before the message is routed.
     */
    private void dispatchMessage(KasImMessage message) {
        if (((ShareMessageBody) message.body).navItem.getType() == 6) {
            CSFeedbackMgr.getInstance().markMicListGlobalDot("42");
        }
        // While an agree dialog counts as shown, the invitation is only queued with the share
        // messages and waits for handlePendingMessage.
        if (agreeCount > 0) {
            ChatSessionManager.getInstance().addShareMessage(message);
        } else {
            handleInvitation(message);
        }
    }

    /**
     * A null message only re-checks the queue, as handlePendingMessage does. If RoomService
     * reports living, voice room or video call, event 9 is posted when an invitation dialog was
     * shown, and the queue and counter are reset. Otherwise the message is queued; an empty queue
     * stops here, no shown dialog opens one IMInvitationDialog, and an already shown dialog gets
     * event 8 instead.
     */
    private void handleInvitation(@Nullable KasImMessage message) {
        RoomService businessComponent = Router.getInstance().getComponent(RoomService.class);
        boolean liveInAudience = businessComponent != null && businessComponent.isLiving();
        boolean videoInAudience = businessComponent != null && businessComponent.isInVoiceRoom();
        boolean audioInAudience = businessComponent != null && businessComponent.isInVideoCall();
        if (liveInAudience || videoInAudience || audioInAudience) {
            // Event 9 is posted only when a dialog was counted, but the reset below runs either
            // way, so queued messages are discarded whenever one of the room states holds.
            if (invitationCount > 0) {
                EventBus.post(new BaseEvent(9, null));
            }
            resetInvitationCount();
            return;
        }
        if (message != null) {
            ChatSessionManager.getInstance().addShareMessage(message);
        }
        if (AppUtils.isCollectionEmpty(ChatSessionManager.getInstance().getShareMessages())) {
            return;
        }
        // The count goes up only when a dialog is actually shown. If the resumed activity is null
        // or not a FragmentActivity, the count stays 0 and the next call tries again with the same
        // queue.
        if (invitationCount == 0) {
            Activity activity = imCallbacks.getResumedActivity();
            if (activity instanceof FragmentActivity) {
                new IMInvitationDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "IMInvitationDialog");
                invitationCount++;
            }
        } else {
            EventBus.post(new BaseEvent(8, null));
        }
    }

    /**
     * Clears the queued share messages together with the count, so the next handleInvitation
     * starts from an empty queue and may open a new dialog.
     */
    public void resetInvitationCount() {
        invitationCount = 0;
        ChatSessionManager.getInstance().clearShareMessages();
    }

    /**
     * Always marks the dot first. While either dialog counts as shown, the message is queued as
     * pending. Otherwise it is dropped without queuing if RoomService reports any of the three
     * room states; if none holds, an IMAgreeDialog opens on the resumed FragmentActivity and
     * agreeCount goes up.
     */
    private void handleMicRoomAgree(KasImMessage message) {
        CSFeedbackMgr.markSingleDot("1003", "1003", "110");
        if (invitationCount > 0 || agreeCount > 0) {
            ChatSessionManager.getInstance().addPendingNotify(message);
            return;
        }
        RoomService businessComponent = Router.getInstance().getComponent(RoomService.class);
        boolean liveInAudience = businessComponent != null && businessComponent.isLiving();
        boolean videoInAudience = businessComponent != null && businessComponent.isInVoiceRoom();
        boolean audioInAudience = businessComponent != null && businessComponent.isInVideoCall();
        if (liveInAudience || videoInAudience || audioInAudience) {
            return;
        }
        Activity activity = imCallbacks.getResumedActivity();
        if (activity instanceof FragmentActivity) {
            IMAgreeDialog.newInstance(message)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "micRoomAgree");
            agreeCount++;
        }
    }

    /**
     * Clears the pending agree messages together with the count, so messages queued before the
     * reset are not shown later.
     */
    public void resetMicRoomAgreeCount() {
        agreeCount = 0;
        ChatSessionManager.getInstance().clearPendingNotify();
    }

    /**
     * Pending agree messages are served before invitations. With one pending message and both
     * counts at 0, the first call opens its agree dialog; a later call finds none pending and
     * re-checks the share queue. If a dialog is still counted, handleMicRoomAgree puts the polled
     * message back.
     */
    public void handlePendingMessage() {
        KasImMessage message = ChatSessionManager.getInstance().pollPendingNotify();
        if (message != null) {
            handleMicRoomAgree(message);
        } else {
            handleInvitation(null);
        }
    }

    /**
     * Order matters: pending session messages are flushed before the stored conversations are
     * cleared. File caches are deleted on an IO thread without waiting, and then the session
     * reloads, fetches statuses and posts events 3 and 6.
     */
    public void onLoggedIn(String userId, boolean pushBindFailed) {
        ChatSessionManager.getInstance().flushMessages(false, true);
        IMDatabaseManager.getInstance().clearConversations(userId, pushBindFailed);
        RxExecutor.post(null, EventThread.IO, () -> {
            clearVoiceAndVideoCache();
        });
        ChatSessionManager.getInstance().reload();
        ChatSessionManager.getInstance().getAllStatus();
        EventBus.post(new BaseEvent(3, null));
        EventBus.post(new BaseEvent(6, null));
    }

    /**
     * Deletes the voice and video folders both under external storage and under the app cache dir,
     * each only if it exists, then deletes the AppConfig cache and image dirs without checking
     * that they exist.
     */
    private static void clearVoiceAndVideoCache() {
        File voiceOutFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyto/im/voice");
        File voiceInFile = new File(AppUtils.getApplication().getCacheDir() + "/flyto/im/voice");
        if (voiceOutFile.exists()) {
            FileUtils.delete(voiceOutFile);
        }
        if (voiceInFile.exists()) {
            FileUtils.delete(voiceInFile);
        }

        File videoOutFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyto/im/video");
        File videoInFile = new File(AppUtils.getApplication().getCacheDir() + "/flyto/im/video");
        if (videoOutFile.exists()) {
            FileUtils.delete(videoOutFile);
        }
        if (videoInFile.exists()) {
            FileUtils.delete(videoInFile);
        }

        FileUtils.delete(new File(AppConfig.Paths.CACHE_DIR));
        FileUtils.delete(new File(AppConfig.Paths.IMAGE_DIR));
    }

    /**
     * Downloads the image at imageUrl into IMAGE_DIR. onImageCompressed then reads its size and
     * sends it; the actual compression happens later, in uploadImageMessage.
     */
    public void compressImageFile(String userId, String imageUrl, ApiActionCallback callback) {
        FrescoBitmapLoader.download(imageUrl, AppConfig.Paths.IMAGE_DIR, (success, path) -> {
            onImageCompressed(callback, userId, success, path);
        });
    }

    /**
     * A failed download reports code -1 with an empty message. On success one MediaBean is sent
     * with local type 1, so it appears in the session and event 1. onSuccess fires once the send
     * has started, before the upload finishes.
     */
    private void onImageCompressed(ApiActionCallback callback, String userId, boolean success, String path) {
        if (!success) {
            if (callback != null) {
                callback.onFailure(-1, "", null);
            }
            return;
        }
        final MediaBean mediaBean = new MediaBean();
        mediaBean.setOriginalPath(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不真正解析图片，只获取图片尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaBean.getOriginalPath(), options);
        // An EXIF rotation of 90 or 270 swaps the stored sides: a 4000x3000 file tagged 90 is
        // recorded as width 3000 and height 4000.
        int rotationDegree = BitmapUtils.getExifRotation(mediaBean.getOriginalPath());
        int width = options.outWidth;
        int height = options.outHeight;
        if (rotationDegree == 90 || rotationDegree == 270) {
            mediaBean.setWidth(height);
            mediaBean.setHeight(width);
        } else {
            mediaBean.setWidth(width);
            mediaBean.setHeight(height);
        }

        final List<MediaBean> messages = new ArrayList<>();
        messages.add(mediaBean);
        sendImageMessages(userId, messages, 1);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * With no local message, a new outgoing video is built and shown through the session and event
     * 1 before any upload; a resend passes its existing message instead, so nothing is shown
     * twice. The video uploads first, then the cover, then the built message goes to the socket.
     * Progress is reported as 10, 50, 95 and 97. A video upload failure reports -1 and a cover
     * failure -3.
     */
    public void sendVideoMessage(final String userId, final String videoPath, final String coverPath, final int duration,
                                 final int size, @Nullable KasImMessage localMessage) {
        LogUtils.debug("ChatManager", "sendUserVideoMessage");
        final KasImMessage msg;
        if (localMessage == null) {
            final ArrayList<KasImMessage> list = new ArrayList<>();
            msg = KasImMessage.newVideoMessage(userId, videoPath, coverPath, duration, 1);
            list.add(msg);
            final Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
            map.put(userId, list);
            ChatSessionManager.getInstance().onMessagesReceived(map);
            EventBus.post(new BaseEvent(1, map));
        } else {
            msg = localMessage;
        }
        final File videoFile = new File(videoPath);
        // This one-element array lets the anonymous callback keep a value across the nested
        // upload. It holds the video upload's fileId, which becomes the first, stringified
        // argument of buildVideoMessage.
        final long[] videoFileId = new long[1];
        ImApi.uploadFileRouted(6, "mp4", videoFile, new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {
                LogUtils.debug("ChatManager", "begin to upload video to cdn , msg localId:" + msg.extraInfo);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onStart();
                    listener.onProgress(10);
                }
            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                LogUtils.debug("ChatManager", "video to cdn ok, msg localId:" + msg.extraInfo);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    // onStart is called again at each upload stage, so a listener must accept
                    // repeated starts for one message.
                    listener.onStart();
                    listener.onProgress(50);
                }
                // Stored before the cover upload begins, so the nested callback reads the video's
                // id rather than the initial zero.
                videoFileId[0] = result.fileId;

                final File coverFile = new File(coverPath);
                // Nested so that the cover upload starts only after the video upload succeeds; the
                // cover's fileId becomes the third argument of buildVideoMessage.
                ImApi.uploadFileRouted(6, "jpg", coverFile, new UploadComponent.UploadCallback() {
                    @Override
                    public void onStart() {
                        LogUtils.debug("ChatManager", "begin to upload video thumbnail to cdn, msg localId:" + msg.extraInfo);
                        PlaybackListener listener = msg.getListener();
                        if (listener != null) {
                            listener.onStart();
                            listener.onProgress(95);
                        }
                    }

                    @Override
                    public void onSuccess(UploadComponent.UploadResult result) {
                        LogUtils.debug("ChatManager", "video thumbnail to cdn ok, msg localId:" + msg.extraInfo);
                        PlaybackListener listener = msg.getListener();
                        if (listener != null) {
                            listener.onProgress(97);
                        }
                        ImMessage message = KasImMessage.buildVideoMessage(String.valueOf(videoFileId[0]), videoPath,
                                String.valueOf(result.fileId), duration, size, msg.extraInfo, userId);
                        sendVideoToSocket(msg, message);
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {
                        LogUtils.error("ChatManager", "thumbnail file upload failed.errorMsg=" + s);
                        PlaybackListener listener = msg.getListener();
                        if (listener != null) {
                            listener.onError(-3);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                LogUtils.error("ChatManager", "video file upload failed.errorMsg=" + s);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onError(-1);
                }
            }
        });
    }

    /**
     * Returns without effect when either message is null, which covers a null from
     * toVideoChatMessage on resend. Success changes nothing here; failure sets the body state to 3
     * and reports -2 from a background task.
     */
    private void sendVideoToSocket(final KasImMessage msg, final ImMessage message) {
        if (message == null || msg == null) {
            return;
        }
        ImApi.sendMessage(message, new ApiCallback<ImMessage>() {
            @Override
            public void onStart() {
                LogUtils.debug("ChatManager", "begin to send video message to socket, msg localId:" + msg.extraInfo);
            }

            @Override
            public void onSuccess(ImMessage result) {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                LogUtils.debug("ChatManager", "video message send to socket failed, msg localId:" + msg.extraInfo);
                runInBackground(() -> {
                    ((VideoMessageBody) msg.body).state = 3;
                    PlaybackListener listener = msg.getListener();
                    if (listener != null) {
                        listener.onError(-2);
                    }
                });
            }
        });
    }

    /**
     * Works like sendVideoMessage with a single upload: a new message is shown first unless a
     * resend passes one, the file uploads once, and its fileId is passed to sendPocketToSocket
     * with progress reported as 10 and then 95.
     */
    public void sendPocketMessage(final String userId, final int pocketId, final String pocketThumbPath,
                                  final String pocketPath, @Nullable KasImMessage localMessage) {
        LogUtils.debug("ChatManager", "sendUserPocketMessage");
        final KasImMessage msg;
        if (localMessage == null) {
            final ArrayList<KasImMessage> list = new ArrayList<>();
            msg = KasImMessage.newPocketMessage(userId, pocketId, pocketThumbPath, pocketPath, 1);
            list.add(msg);
            final Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
            map.put(userId, list);
            ChatSessionManager.getInstance().onMessagesReceived(map);
            EventBus.post(new BaseEvent(1, map));
        } else {
            msg = localMessage;
        }
        final File imageFile = new File(pocketPath);
        String extension;
        // Only the ending of the lowercased path picks the extension: a path ending in .GIF gives
        // gif, one ending in .png gives jpg.
        if (pocketPath.toLowerCase().endsWith("gif")) {
            extension = "gif";
        } else {
            extension = "jpg";
        }
        ImApi.uploadFileRouted(6, extension, imageFile, new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {
                LogUtils.debug("ChatManager", "begin to upload pocket to cdn , msg localId:" + msg.extraInfo);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onStart();
                    listener.onProgress(10);
                }
            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                LogUtils.debug("ChatManager", "pocket to cdn ok, msg localId:" + msg.extraInfo);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onStart();
                    listener.onProgress(95);
                }
                sendPocketToSocket(userId, pocketId, result.fileId, msg.extraInfo, msg);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                LogUtils.error("ChatManager", "pocket file upload failed.errorMsg=" + s);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onError(-1);
                }
            }
        });
    }

    /**
     * Sends through ImApi.sendPocket rather than sendMessage, with userId parsed to a long and the
     * message's extraInfo as the cache key. A failure posts event 23 with the error text, then on
     * a background task sets the state to 3 and reports -2.
     */
    private void sendPocketToSocket(final String userId, int pocketId, long fileId, String imageCacheKey,
                                    final KasImMessage msg) {
        ImApi.sendPocket(AppUtils.parseLong(userId), pocketId, fileId, imageCacheKey, new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject object) {
                LogUtils.debug("ChatManager", "pocket message send to socket successful, msg localId:" + msg.extraInfo);
            }

            @Override
            public void onFailure(int i, @Nullable String errorMsg, @Nullable Throwable throwable) {
                LogUtils.debug("ChatManager", "pocket message send to socket failed, msg localId:" + msg.extraInfo);
                EventBus.post(new BaseEvent(23, errorMsg));
                runInBackground(() -> {
                    ((PocketMessageBody) msg.body).state = 3;
                    PlaybackListener listener = msg.getListener();
                    if (listener != null) {
                        listener.onError(-2);
                    }
                });
            }
        });
    }

    /**
     * Returns without effect for an empty user id or an empty image list, and opens login when no
     * user info is held. Each image becomes a message, and its upload starts before the message
     * joins the list. Type 2 hands the map only to messageListener; type 1 goes to the session and
     * event 1; any other type uploads but shows nothing.
     */
    public void sendImageMessages(String userId, List<MediaBean> images, int localMessageType) {
        if (AppUtils.isNullOrNullString(userId) || AppUtils.isCollectionEmpty(images)) {
            return;
        }
        final IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo == null) {
            ActivityNavigator.openLogin(null);
            return;
        }
        final ArrayList<KasImMessage> list = new ArrayList<>();
        // Every image in one call shares this timestamp string when its message is built.
        final String timeStamp = String.valueOf(System.currentTimeMillis());
        for (final MediaBean bean : images) {
            final KasImMessage msg = KasImMessage.newImageMessage(userId, bean, timeStamp, localMessageType);
            uploadImageMessage(msg, userInfo);
            list.add(msg);
        }
        final Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(userId, list);
        if (localMessageType == 2) {
            if (messageListener != null) {
                messageListener.onMessagesReceived(map);
            }
        } else if (localMessageType == 1) {
            ChatSessionManager.getInstance().onMessagesReceived(map);
            EventBus.post(new BaseEvent(1, map));
        }
    }

    // 上传本地图片并发送
    @SuppressLint("CheckResult")
    private void uploadImageMessage(final KasImMessage msg, final IMUserInfo userInfo) {
        // Compresses on the RxJava IO scheduler and handles the result on the Android main thread.
        // The two helpers declare throws Exception because the RxJava Consumer that calls them may
        // throw.
        final ImageMessageBody body = (ImageMessageBody) msg.body;
        ImageProcessor.getInstance()
                .compressAsync(body.localPath, ImageProcessor.DEFAULT_OPTIONS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<ImageResult<File>>) result -> {
                    uploadCompressedImage(msg, body, result);
                }, throwable -> {
                    onImageCompressFailed(msg, body, throwable);
                });
    }

    /**
     * Overwrites the body's size and local path with those of the compressed file, so a resend
     * that has to upload again compresses this compressed file. The upload uses kind 1 and jpg,
     * and the returned URL becomes originUrl, which lets sendImageMessage skip the upload on a
     * resend.
     */
    private void uploadCompressedImage(final KasImMessage msg, final ImageMessageBody body, final ImageResult<File> result) throws Exception {
        LogUtils.debug("ChatManager", "compress bitmap success , msg localId:" + msg.extraInfo);
        LogUtils.debug("ChatManager", "bitmap origin width:" + body.width + " compressed width:" + result.getWidth());
        LogUtils.debug("ChatManager", "bitmap origin height:" + body.height + " compressed height:"
                + result.getHeight() + " imageFormat:" + result.getPath());
        body.width = result.getWidth();
        body.height = result.getHeight();
        body.localPath = result.getData().getAbsolutePath();
        ImApi.uploadFileRouted(1, "jpg", result.getData(), new UploadComponent.UploadCallback() {
            @Override
            public void onStart() {
                LogUtils.debug("ChatManager", "begin to upload group image to qiniu , msg localId:" + msg.extraInfo);
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onSuccess(UploadComponent.UploadResult result) {
                LogUtils.debug("ChatManager", "upload image to qiniu success, msg localId:" + msg.extraInfo);
                body.originUrl = result.url;
                sendImageToSocket(msg);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                LogUtils.debug("ChatManager", "upload image to qiniu failed, msg localId:" + msg.extraInfo);
                // A failed upload leaves originUrl empty, so a later sendImageMessage uploads the
                // local file again.
                body.state = 3;
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onError(-1);
                }
            }
        });
    }

    /**
     * Marks the message failed with state 3 and reports -4, the code used here only for a failed
     * compression.
     */
    private static void onImageCompressFailed(final KasImMessage msg, final ImageMessageBody body, Throwable throwable) throws Exception {
        LogUtils.debug("ChatManager", "compressed bitmap failed, msg localId:" + msg.extraInfo);
        body.state = 3;
        PlaybackListener listener = msg.getListener();
        if (listener != null) {
            listener.onError(-4);
        }
    }

    /**
     * Builds the chat message from the stored body, including originUrl. A null conversion ends
     * silently and leaves the state as it was.
     */
    private void sendImageToSocket(final KasImMessage msg) {
        final ImMessage imageChatMessage = KasImMessage.toImageChatMessage(msg);
        if (imageChatMessage == null) {
            return;
        }
        ImApi.sendMessage(imageChatMessage, new ApiCallback<ImMessage>() {
            @Override
            public void onStart() {
                LogUtils.debug("ChatManager", "begin to send group image message to socket, msg localId:" + msg.extraInfo);
            }

            @Override
            public void onSuccess(ImMessage result) {

            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                LogUtils.debug("ChatManager", "group image message send to socket failed, msg localId:" + msg.extraInfo);
                runInBackground(() -> {
                    ((ImageMessageBody) msg.body).state = 3;
                    PlaybackListener listener = msg.getListener();
                    if (listener != null) {
                        listener.onError(-2);
                    }
                });
            }
        });
    }

    // 资源服平台上传失败, 重新上传
    public void sendImageMessage(KasImMessage msg) {
        // Resend entry for images: it sets state 1 and then picks the step to redo. With no
        // originUrl, the local file must exist and not be a directory, else state 3 and -3; it is
        // then compressed and uploaded again. With an originUrl, only the socket send is repeated.
        final IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo == null) {
            ActivityNavigator.openLogin(null);
            return;
        }
        final ImageMessageBody body = (ImageMessageBody) msg.body;
        body.state = 1;
        if (AppUtils.isNullOrNullString(body.originUrl)) {
            final File file = new File(body.localPath);
            if (!file.exists() || file.isDirectory()) {
                body.state = 3;
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onError(-3);
                }
                return;
            }
            // 重新上传
            uploadImageMessage(msg, userInfo);
        } else {
            sendImageToSocket(msg);
        }
    }

    /**
     * Same decision as the image resend, based on body.url. On re-upload, msg is passed as the
     * local message, so sendVideoMessage reuses it and adds no second entry to the session.
     */
    public void resendVideoMessage(KasImMessage msg) {
        if (ChatSessionManager.getUserInfo() == null) {
            ActivityNavigator.openLogin(null);
            return;
        }
        final VideoMessageBody body = (VideoMessageBody) msg.body;
        body.state = 1;
        if (AppUtils.isNullOrNullString(body.url)) {
            final File file = new File(body.localPath);
            if (!file.exists() || file.isDirectory()) {
                body.state = 3;
                PlaybackListener listener = msg.getListener();
                if (listener != null) {
                    listener.onError(-3);
                }
                return;
            }
            sendVideoMessage(msg.receiver.userId, body.localPath, body.localThumb, body.duration, body.size, msg);
        } else {
            sendVideoToSocket(msg, KasImMessage.toVideoChatMessage(msg));
        }
    }

    /**
     * No uploaded state is checked here: after the file existence check, every resend uploads the
     * pocket file again through sendPocketMessage, reusing msg.
     */
    public void resendPocketMessage(KasImMessage msg) {
        if (ChatSessionManager.getUserInfo() == null) {
            ActivityNavigator.openLogin(null);
            return;
        }
        final PocketMessageBody body = (PocketMessageBody) msg.body;
        body.state = 1;
        final File file = new File(body.localPath);
        if (!file.exists() || file.isDirectory()) {
            body.state = 3;
            PlaybackListener listener = msg.getListener();
            if (listener != null) {
                listener.onError(-3);
            }
            return;
        }
        sendPocketMessage(msg.receiver.userId, body.pocketId, body.localThumb, body.localPath, msg);
    }

    /**
     * Passes the application context and the type straight to the registered callback, which must
     * be set by init.
     */
    public void notifyTDFeedback(int type) {
        imCallbacks.onTDFeedback(AppUtils.getApplication(), type);
    }

    /**
     * Background work in this class goes through this shared TaskExecutor.
     */
    private void runInBackground(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * The auth dialog callback is called from a background task with the message content.
     */
    private void onQqVerifyNotify(final ImQqverifyNotifyMessage message) {
        LogUtils.debug("ChatManager", "receive qq auth message : " + message.toString());
        runInBackground(() -> {
            getCallback().showQQAuthDialog(message.getContent());
        });
    }

    /**
     * System type 1 is converted with fromSubscribeChat and every other type with
     * fromAssistantChat; either way, one message is added to map.
     */
    private void onSystemMessage(ImUserAssistantChatMessage message, Map<String, ArrayList<KasImMessage>> map) {
        LogUtils.debug("ChatManager", "receive system msg: " + message.toString());
        ChatMessageDispatcher.addMessage(map, message.getSystemType() == 1 ?
                KasImMessage.fromSubscribeChat(message) : KasImMessage.fromAssistantChat(message));
    }

    private void onTencentMessage(ImUserTencentChatMessage message, Map<String, ArrayList<KasImMessage>> map) {
        LogUtils.debug("ChatManager", "receive tencent msg:" + message.toString());
        ChatMessageDispatcher.addMessage(map, KasImMessage.fromTencentChat(message));
    }

    /**
     * Splits a batch. Share messages with nav type 700 mark a level-up, and the last one seen
     * wins. Type 501 goes to dispatchMessage unless RoomService reports a voice room. Everything
     * else is handed to RoomService as one list. For example, a 700 at level 3, a 501 and a text
     * show level 3, dispatch the 501 outside a voice room and hand RoomService just the text.
     */
    private void onMicRoomMessages(List<ImMessage> messages) {
        if (AppUtils.isCollectionEmpty(messages)) {
            return;
        }
        RoomService businessComponent = Router.getInstance().getComponent(RoomService.class);

        ImUserShareChatMessage shareChatMessage = null;
        final List<ImMessage> normalMsgList = new ArrayList<>();
        for (final ImMessage msg : messages) {
            if (msg instanceof ImUserShareChatMessage) {
                final ImUserShareChatMessage chatMessage = (ImUserShareChatMessage) msg;
                final NavItem navItem = chatMessage.getNavItem();
                // 标记为升级消息
                if (navItem.getType() == 700) {
                    shareChatMessage = chatMessage;
                } else if (navItem.getType() == 501) {
                    boolean audioRoom = businessComponent != null && businessComponent.isInVoiceRoom();
                    if (!audioRoom) {
                        runInBackground(() -> handleShareMessage(chatMessage));
                    }
                } else {
                    normalMsgList.add(msg);
                }
            } else {
                normalMsgList.add(msg);
            }
        }
        // Only the last level-up in the batch is shown, and only when its level is above 0.
        if (shareChatMessage != null) {
            int level = shareChatMessage.getNavItem().getCurrentLevel();
            if (level > 0) {
                runInBackground(() -> {
                    showUserLevelUp(level);
                });

            }
        }
        if (!AppUtils.isCollectionEmpty(normalMsgList)) {
            runInBackground(() -> {
                deliverShareList(businessComponent, normalMsgList);
            });
        }
    }

    private void handleShareMessage(ImUserShareChatMessage shareChatMessage) {
        dispatchMessage(KasImMessage.fromShareChat(shareChatMessage));
    }


    private static void showUserLevelUp(int level) {
        getCallback().showUserLevelUpDialog(level);
    }

    /**
     * Does nothing when no RoomService is registered. The list is complete before this task runs
     * and is not touched afterwards.
     */
    private static void deliverShareList(RoomService businessComponent, List normalMsgList) {
        if (businessComponent != null) {
            businessComponent.handleMicRoomMessages(normalMsgList);
        }
    }

    /**
     * Routes by nav item type. A type 6 sent to this user goes to onMicRoomMessages in a mic room,
     * and to the invitation path otherwise. Types 7 and 12 take the agree path on the main thread
     * unless in a mic room. Type 11 goes to MicInviteManager, 302 to 305 are dropped, 600 is
     * cached and 700 shows a level-up. Only other types join map for the chat list.
     */
    private void onShareMessage(ImUserShareChatMessage message, Map<String, ArrayList<KasImMessage>> map) {
        LogUtils.debug("ChatManager", "receive share msg: " + message.toString());
        boolean audioInAudience;
        RoomService businessComponent = Router.getInstance().getComponent(RoomService.class);
        // The mic-room flag here comes from isInMicRoom alone, not from the three states checked
        // in handleInvitation.
        if (businessComponent != null && businessComponent.isInMicRoom()) {
            audioInAudience = true;
        } else {
            audioInAudience = false;
        }
        final KasImMessage shareMsg = KasImMessage.fromShareChat(message);
        switch (((ShareMessageBody) shareMsg.body).navItem.getType()) {
            case 6: {
                // Only direction 2 is handled; a type 6 message with any other direction is
                // dropped without reaching map.
                if (shareMsg.direction == 2) {
                    if (audioInAudience) {
                        List<ImMessage> messages = new ArrayList<>();
                        messages.add(message);
                        // Re-enters onMicRoomMessages with a one-item list. Type 6 is neither 700
                        // nor 501 there, so the message is handed to RoomService.
                        onMicRoomMessages(messages);
                    } else {
                        runInBackground(() -> {
                            dispatchShareMessage(shareMsg);
                        });
                    }
                }
                break;
            }
            case 7: {
                if (!audioInAudience) {
                    // handleShareType7 runs on the main thread, where handleMicRoomAgree may show
                    // the agree dialog.
                    RxExecutor.post(null, EventThread.MAIN_THREAD, () -> handleShareType7(shareMsg));
                }
                break;
            }
            case 302:
            case 303:
            case 304:
            case 305: {
                break;
            }
            case 11: {
                runInBackground(() -> handleShareType11(shareMsg));
                break;
            }
            case 12: {
                if (!audioInAudience) {
                    RxExecutor.post(null, EventThread.MAIN_THREAD, () -> handleShareType12(shareMsg));
                }
                break;
            }
            case 600: {
                runInBackground(() -> cacheShareMessage(message));
                break;
            }
            case 700: { // 升级
                // The level comes from the raw message's nav item; zero or below shows nothing.
                int level = message.getNavItem().getCurrentLevel();
                if (level > 0) {
                    runInBackground(() -> showUserLevelUpDialog(level));
                }
                break;
            }
            default: {
                ChatMessageDispatcher.addMessage(map, shareMsg);
                break;
            }
        }
    }

    private void dispatchShareMessage(KasImMessage message) {
        dispatchMessage(message);
    }

    /**
     * Marks a list dot and then follows the same agree path as type 12; the two differ only in the
     * dot key.
     */
    private void handleShareType7(KasImMessage shareMsg) {
        CSFeedbackMgr.getInstance().markMicListGlobalDot("45");
        handleMicRoomAgree(shareMsg);
    }

    /**
     * Hands the converted message to MicInviteManager without any room-state check.
     */
    private static void handleShareType11(KasImMessage shareMsg) {
        MicInviteManager.getInstance().addInvitation(shareMsg);
    }

    private void handleShareType12(KasImMessage shareMsg) {
        CSFeedbackMgr.getInstance().markMicListGlobalDot("68");
        handleMicRoomAgree(shareMsg);
    }

    private void cacheShareMessage(ImUserShareChatMessage message) {
        shareMessageHandler.handleShareMessage(message);
    }

    /**
     * Same effect as showUserLevelUp, but reads the imCallbacks field directly instead of going
     * through getCallback.
     */
    private static void showUserLevelUpDialog(final int level) {
        imCallbacks.showUserLevelUpDialog(level);
    }

    @AnyThread
    private void onMessagesReceived(Map<Integer, List<ImMessage>> msgMap) {
        if (msgMap != null && !msgMap.isEmpty()) {
            return;
        }
    }
}
