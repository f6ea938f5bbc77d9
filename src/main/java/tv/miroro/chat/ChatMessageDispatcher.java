/*
 * Turns incoming IM chat messages into KasImMessage objects and groups them by peer id in a map
 * the caller supplies. Each on* handler builds one KasImMessage for its message type and passes it
 * to addMessage. addMessage drops null results and messages without a usable peerId, and creates a
 * peer's list on first use. Unsupported messages and user-notify barrier messages are first
 * rebuilt as ImUserTextChatMessage. Barrier messages with code 1801 go to TaskExecutor instead and
 * never reach the map. convertNotify builds a text message from a call notification and does not
 * touch the map. No locking is done here.
 */
package tv.miroro.chat;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.miroro.imclient.message.category.barrier.ImChatBarrierMessage;
import com.miroro.imclient.message.category.chat.ImUserAudioChatMessage;
import com.miroro.imclient.message.category.chat.ImUserChatMessageConstant;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTipsChatMessage;
import com.miroro.imclient.message.category.chat.ImUserUnSupportChatMessage;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessage;
import com.miroro.imclient.message.category.chat.notify.ImNotifyMessage;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.internal.core.executor.TaskExecutor;

public class ChatMessageDispatcher {

    @WorkerThread
    public static void onTextMessage(@NonNull ImUserTextChatMessage imUserTextChatMessage,
                                     @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "receive text msg : " + imUserTextChatMessage.toString());
        KasImMessage message = null;
        // The extra info is parsed as JSON, and only a "type" of "1" or "2" produces an emoji
        // message. For example, {"type":"2","resultid":"x"} gives fromEmojiChat(msg, "2", "x").
        // {"type":"3"}, or a missing key (optString returns ""), leaves message null.
        String extraInfo = imUserTextChatMessage.getExtraInfo();
        if (!AppUtils.isNullOrNullString(extraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(extraInfo);
                String type = jsonObject.optString("type");
                String resultId = jsonObject.optString("resultid");
                if ("1".equals(type) || "2".equals(type)) {
                    message = KasImMessage.fromEmojiChat(imUserTextChatMessage, type, resultId);
                }
            } catch (JSONException e) {
                // malformed extra info: fall back to a plain text message
            }

        }
        // The plain text fallback covers four cases: empty or null-like extra info, JSON that
        // fails to parse, another type value, or a null result from fromEmojiChat.
        addMessage(messages, message == null ? KasImMessage.fromTextChat(imUserTextChatMessage, 1) : message);
    }

    @WorkerThread
    public static void onTipsMessage(@NonNull ImUserTipsChatMessage tipsChatMessage,
                                     @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "receive tips msg : " + tipsChatMessage.toString());
        // Tips are built with 6. The user-notify barrier branch below also uses 6.
        addMessage(messages, KasImMessage.fromTipsChat(tipsChatMessage, 6));
    }

    @WorkerThread
    public static void onAudioMessage(@NonNull ImUserAudioChatMessage imUserAudioChatMessage,
                                      @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "receive audio msg: " + imUserAudioChatMessage.toString());
        addMessage(messages, KasImMessage.fromAudioChat(imUserAudioChatMessage));
    }

    @WorkerThread
    public static void onVideoMessage(@NonNull ImUserVideoChatMessage imUserVideoChatMessage,
                                      @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "receive video msg: " + imUserVideoChatMessage.toString());
        addMessage(messages, KasImMessage.fromVideoChat(imUserVideoChatMessage));
    }

    @WorkerThread
    public static void onImageMessage(@NonNull ImUserImageChatMessage imUserImageChatMessage,
                                      @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "receive image message that others sent to me : " + imUserImageChatMessage.toString());
        addMessage(messages, KasImMessage.fromImageChat(imUserImageChatMessage));
    }

    @WorkerThread
    public static void onPocketMessage(@NonNull ImUserPocketChatMessage imUserPocketChatMessage,
                                       @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.debug("ChatSessionCore", "pocket message: " + imUserPocketChatMessage.toString());
        addMessage(messages, KasImMessage.fromPocketChat(imUserPocketChatMessage));
    }

    @WorkerThread
    public static void onUnsupportedMessage(@NonNull ImUserUnSupportChatMessage imUserUnSupportedChatMessage,
                                            @NonNull Map<String, ArrayList<KasImMessage>> messages) {
        LogUtils.error("ChatSessionCore", "receive unspport meesge:" + imUserUnSupportedChatMessage.toString());

        // Only content, recipient, sender, creation time, new flag and id are copied onto the
        // substitute text message. Other fields are not set here.
        ImUserTextChatMessage tips = new ImUserTextChatMessage();
        tips.setContent(imUserUnSupportedChatMessage.getContent());
        tips.setToUid(imUserUnSupportedChatMessage.getToUid());
        tips.setUser(imUserUnSupportedChatMessage.getUser());
        tips.setCreatedTime(imUserUnSupportedChatMessage.getCreatedTime());
        tips.setNew(imUserUnSupportedChatMessage.isNew());
        tips.setId(imUserUnSupportedChatMessage.getId());
        // Uses the same 1 as ordinary text messages, so the unsupported content is shown as plain
        // text.
        addMessage(messages, KasImMessage.fromTextChat(tips, 1));
    }

    @WorkerThread
    public static void onBarrierMessage(ImChatBarrierMessage imChat,
                                        Map<String, ArrayList<KasImMessage>> messages) {
        // Code 1801 is checked before chat type, so such a message always goes to the async path
        // whatever its chat type, and adds nothing to the map. Messages with another code and a
        // non-zero chat type are ignored without a log entry.
        if (imChat.getCode() == 1801) {
            LogUtils.debug("ChatSessionCore", "special barriermsg " + imChat.toString());
            // The barrier is handled on TaskExecutor, so this handler returns before
            // IMUtils.handleBarrierMessage runs.
            TaskExecutor.getInstance().execute(() -> dispatchBarrier(imChat));
        } else if (imChat.getChatType() == 0) {
            // 用户通知
            LogUtils.debug("ChatSessionCore", "user notify receive " + imChat.toString());
            ImUserTextChatMessage tips = new ImUserTextChatMessage();
            tips.setId(imChat.getId());
            // The barrier's target key string is parsed into the numeric recipient uid.
            tips.setToUid(AppUtils.parseLong(imChat.getTargetKey()));
            tips.setContent(imChat.getContent());
            tips.setCreatedTime(imChat.getCreatedTime());
            tips.setUser(imChat.getUser());
            tips.setRelation(ImUserChatMessageConstant.RELATION_UNSET);
            tips.setSettings(ImUserChatMessageConstant.SETTINGS_UNSET);
            addMessage(messages, KasImMessage.fromTextChat(tips, 6));
        }
    }

    private static void dispatchBarrier(ImChatBarrierMessage barrieMsg) {
        IMUtils.handleBarrierMessage(barrieMsg);
    }

    /**
     * Appends one message to the list for its peerId, in arrival order. A null message, or a
     * peerId that AppUtils treats as null, is dropped without notice.
     */
    public static void addMessage(Map<String, ArrayList<KasImMessage>> messages, KasImMessage kasImMessage) {
        if (kasImMessage == null) {
            return;
        }
        String key = kasImMessage.peerId;
        if (AppUtils.isNullOrNullString(key)) {
            return;
        }
        ArrayList<KasImMessage> imUserChatDataMessageArrayList = messages.get(key);
        // A peer's list is created on its first message. Later messages reuse the same list
        // instance stored in the map.
        if (imUserChatDataMessageArrayList == null) {
            imUserChatDataMessageArrayList = new ArrayList<>();
            messages.put(key, imUserChatDataMessageArrayList);
        }
        imUserChatDataMessageArrayList.add(kasImMessage);
    }

    public static ImUserTextChatMessage convertNotify(ImNotifyMessage imNotify) {
        ImUserTextChatMessage tips = new ImUserTextChatMessage();
        tips.setImClientId(imNotify.getImClientId());
        tips.setUnSupportTips(imNotify.getUnSupportTips());
        tips.setExtraInfo(imNotify.getExtraInfo());

        // The id comes from the current time in milliseconds rather than from the notification.
        tips.setId(System.currentTimeMillis());
        String remark = imNotify.getMeta().getRemark();
        // With symbol 1, the recipient is the uid of the user in the notification meta and the
        // sender is the current IM user. The marker goes after the remark. Otherwise the recipient
        // is the logged-in user's parsed uid, the sender is the meta user, and the marker comes
        // first.
        if (imNotify.getMeta().getSymbol() == 1) {
            // 对方发起的通话
            tips.setToUid(imNotify.getMeta().getUser().getUid());
            tips.setContent(remark + "[0_电话]");
            tips.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        } else {
            tips.setToUid(AppUtils.parseLong(ChatSessionManager.getUserInfo().uid));
            tips.setContent("[0_电话]" + remark);
            // Only these two exact remark strings mark the message as new. Any other remark leaves
            // the new flag as it was.
            if (remark.equals("已取消") || remark.equals("未接通")) {
                tips.setNew(true);
            }
            tips.setUser(imNotify.getMeta().getUser());
        }

        return tips;
    }
}
