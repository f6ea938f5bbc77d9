/*
 * Maps IM client library chat messages to the app's KasImMessage model and back. Each fromXxx
 * factory asks IMUtils.isSelfMessage which side sent the message, starts from newSelfMessage or
 * newPeerMessage, and resolves contacts through the ChatSessionManager singleton. It then attaches
 * a typed MessageBody and finishes with fillCommon. The newXxx factories build outgoing messages
 * around a local file, and buildXxx/toXxx produce library ImMessage objects for sending. Listener
 * and channel references are transient, so Java serialization keeps only the message data.
 */
package tv.miroro.athena.model.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.miroro.imclient.medal.ImMedal;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.chat.ImUserAssistantChatMessage;
import com.miroro.imclient.message.category.chat.ImUserAudioChatMessage;
import com.miroro.imclient.message.category.chat.ImUserChatMessage;
import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessage;
import com.miroro.imclient.message.category.chat.ImUserShareChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTencentChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTextChatMessage;
import com.miroro.imclient.message.category.chat.ImUserTipsChatMessage;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessage;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.utils.AppUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.ActionListener;
import tv.miroro.athena.model.PlaybackListener;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.PocketMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.SystemSubscribeMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;

/**
 * Description:Im聊天消息
 *
 */
public class KasImMessage implements Serializable {
    /**
     * Both ids start at -1. fillCommon replaces serverId with the library message id, while the
     * newXxx factories set it to a locally generated key.
     */
    public long localId = -1L, serverId = -1L;
    /**
     * type is the numeric code the factories pick: fixed codes 2, 3, 4, 5, 7, 8, 9, 12, 13 and 14
     * here, or the caller's value for text and tips. targetType ends at 1 after fillCommon, or at
     * the type argument in the newXxx factories.
     */
    public int type, targetType;
    /**
     * Transient, so the values fillCommon copies into these fields are lost on Java serialization
     * and read back as 0.
     */
    public transient int relation, settings;
    public long createdAt;
    /**
     * newSelfMessage fills sender with the current contact and newPeerMessage fills receiver with
     * it; each factory then sets the other side.
     */
    public KasImUser sender, receiver;
    public MessageBody body;
    public boolean isNew;
    public String extraInfo;//额外数据
    public boolean selfOwned;
    /**
     * 1 for messages built by newSelfMessage, 2 for those built by newPeerMessage.
     */
    public int direction;//消息方向
    /**
     * The other party's uid as a string, or the fixed ids "100", "101" and "200" for assistant,
     * subscribe and Tencent messages.
     */
    public String peerId;
    public transient boolean pending;
    /**
     * Held weakly so the message does not keep the playback listener alive; transient, so it is
     * not serialized.
     */
    private transient WeakReference<PlaybackListener> listenerRef;
    /**
     * Unlike the listener, this is a strong reference; it is also transient.
     */
    private transient ActionListener channel;

    public KasImMessage(int type) {
        this.type = type;
        // Creation time defaults to now; fillCommon overwrites it when the library message carries
        // a nonzero time.
        this.createdAt = System.currentTimeMillis();
        selfOwned = false;
        isNew = false;
        targetType = 0;
        extraInfo = "";
        relation = 0;
        settings = 0;
    }

    @Nullable
    public PlaybackListener getListener() {
        // Null when no listener was set or when the weakly held one has been garbage collected.
        return listenerRef != null ? listenerRef.get() : null;
    }

    public synchronized void setListener(PlaybackListener listener) {
        // A null argument is ignored, so this method cannot remove a listener once one is set.
        if (listener == null) return;

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        listenerRef = new WeakReference<>(listener);
    }

    @Nullable
    public ActionListener getChannel() {
        return channel;
    }

    public synchronized void setChannel(ActionListener channel) {
        // Accepts null, which detaches the channel, unlike setListener.
        this.channel = channel;
    }

    /**
     * 构造一个自己发送的消息
     *
     * @param type
     * @return
     */
    private static KasImMessage newSelfMessage(int type) {
        KasImMessage result = new KasImMessage(type);
        // Self messages: the current contact is the sender, and callers fill receiver and peerId.
        result.direction = 1;
        result.sender = ChatSessionManager.getInstance().getCurrentContact();
        return result;
    }

    /**
     * 构造一个对方发送的消息
     *
     * @param type
     * @return
     */
    private static KasImMessage newPeerMessage(int type) {
        KasImMessage result = new KasImMessage(type);
        // Peer messages: the current contact is the receiver, and callers fill sender and peerId.
        result.direction = 2;
        result.receiver = ChatSessionManager.getInstance().getCurrentContact();
        return result;
    }

    /**
     * 转换一个im用户信息为im的联系人
     *
     * @param user
     * @return
     */
    private static KasImContact contactOf(ImUser user) {
        // The contact comes from ChatSessionManager, keyed by the uid as a string. Its avatar and
        // nickname are then overwritten with the library user's current values.
        KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(user.getUid()));
        contact.avatarUrl = user.getAvatar();
        contact.nickname = user.getNickname();

        return contact;
    }

    /**
     * 填充通用字段
     *
     * @param message
     * @param source
     */
    private static void fillCommon(KasImMessage message, ImUserChatMessage source) {
        message.isNew = source.isNew();
        message.serverId = source.getId();
        // A created time of 0 falls back to the local clock; any nonzero value is kept as is.
        if (source.getCreatedTime() != 0) {
            message.createdAt = source.getCreatedTime();
        } else {
            message.createdAt = System.currentTimeMillis();
        }
        message.settings = source.getSettings();
        message.relation = source.getRelation();
        // mapTargetType returns 1 for every input, so this always sets targetType to 1, replacing
        // whatever the caller assigned before.
        message.targetType = mapTargetType(source.getTargetType());
    }


    /**
     * 从文本消息中构建im消息实体
     *
     * @param message
     * @param type
     * @return
     */
    public static KasImMessage fromTextChat(@NonNull ImUserTextChatMessage message, int type) {
        KasImMessage result = null;
        // Own messages take the peer from toUid and build a receiver contact; received messages
        // take sender and peerId from the library user.
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(type);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {//对方发送的消息
            result = newPeerMessage(type);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
        }

        result.targetType = 1;
        // The content string becomes the body text, and the type argument passed in becomes the
        // message type.
        result.body = new TextMessageBody(message.getContent());
        fillCommon(result, message);

        return result;
    }

    /**
     * 通知消息
     *
     * @param message;
     * @param type
     * @return
     */
    public static KasImMessage fromTipsChat(@NonNull ImUserTipsChatMessage message, int type) {
        KasImMessage result;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(type);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {//对方发送的消息
            result = newPeerMessage(type);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
        }

        result.targetType = 1;
        // Tips content also goes into a TextMessageBody, so the result differs from a text
        // conversion only by the type argument the caller passes.
        result.body = new TextMessageBody(message.getContent());
        fillCommon(result, message);

        return result;
    }

    /**
     * Type is fixed at 2. The emojiType argument goes into body.type, the message content into
     * body.text, and id into body.resultId.
     */
    public static KasImMessage fromEmojiChat(@NonNull ImUserTextChatMessage message, String emojiType, String id) {
        KasImMessage result = null;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(2);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {//对方发送的消息
            result = newPeerMessage(2);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
        }

        result.targetType = 1;
        EmojiMessageBody messageBody = new EmojiMessageBody();
        messageBody.resultId = id;
        messageBody.text = message.getContent();
        messageBody.type = emojiType;
        result.body = messageBody;
        fillCommon(result, message);

        return result;
    }

    public static ImMessage buildTextMessage(String msg, String fromId, String extraInfo) {
        // This goes the other way: a library text message from the current IM user, with fromId
        // parsed by AppUtils.parseLong as the recipient uid.
        ImUserTextChatMessage textMsg = new ImUserTextChatMessage();
        textMsg.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        textMsg.setToUid(AppUtils.parseLong(fromId));
        textMsg.setContent(msg);
        // setExtraInfo is called only when AppUtils.isNullOrNullString rejects the value;
        // otherwise it is not called at all.
        if (!AppUtils.isNullOrNullString(extraInfo)) {
            textMsg.setExtraInfo(extraInfo);
        }
        textMsg.setTargetType(1);
        return textMsg;
    }

    /**
     * 转换语音消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromAudioChat(@NonNull ImUserAudioChatMessage message) {
        KasImMessage result = null;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(3);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
            // Audio and video are the only conversions here that set selfOwned to true, and only
            // for own messages.
            result.selfOwned = true;
        } else {//对方发送的消息
            result = newPeerMessage(3);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
            result.selfOwned = false;
        }

        result.targetType = 1;
        result.body = new VoiceMessageBody(message.getUrl(), message.getDuration());
        fillCommon(result, message);

        return result;
    }

    /**
     * 转换视频消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromVideoChat(@NonNull ImUserVideoChatMessage message) {
        KasImMessage result = null;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(12);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
            result.selfOwned = true;
        } else {//对方发送的消息
            result = newPeerMessage(12);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
            result.selfOwned = false;
        }

        result.targetType = 1;
        // The body takes the remote url, cover, duration and size. State 2 is set for both
        // directions, unlike newVideoMessage, which starts at 1 with local paths.
        VideoMessageBody body = new VideoMessageBody(message.getUrl(), message.getCover(), message.getDuration(), message.getSize());
        body.state = 2;
        result.body = body;
        fillCommon(result, message);
        return result;
    }

    /**
     * 构建视频消息
     *
     * @param url
     * @param cas_url
     * @param cover
     * @param duration
     * @param size
     * @param extraInfo
     * @param fromId
     * @return
     */
    public static ImMessage buildVideoMessage(String url, String cas_url, String cover, int duration, int size,
                                              String extraInfo, String fromId) {
        ImUserVideoChatMessage videoMsg = new ImUserVideoChatMessage();
        videoMsg.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        videoMsg.setToUid(AppUtils.parseLong(fromId));
        videoMsg.setUrl(url);
        videoMsg.setCover(cover);
        videoMsg.setDuration(duration);
        videoMsg.setSize(size);
        videoMsg.setTargetType(1);
        // extraInfo is set even when empty or null, unlike buildTextMessage, which checks it
        // first.
        videoMsg.setExtraInfo(extraInfo);
        return videoMsg;
    }

    public static ImMessage toVideoChatMessage(KasImMessage message) {
        ImUserVideoChatMessage result = new ImUserVideoChatMessage();
        result.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        // The cast needs message.body to be a VideoMessageBody and receiver to be non-null,
        // otherwise this throws; the recipient uid comes from receiver.userId.
        VideoMessageBody body = (VideoMessageBody) message.body;
        result.setToUid(AppUtils.parseLong(message.receiver.userId));
        result.setUrl(body.url);
        result.setCover(body.cover);
        result.setDuration(body.duration);
        result.setSize(body.size);
        result.setTargetType(1);
        result.setExtraInfo(message.extraInfo);
        return result;
    }

    /**
     * 构造一个视频消息
     *
     * @param toid
     * @param videoPath
     * @param videoThumb
     * @param duration
     * @param type
     * @return
     */
    public static KasImMessage newVideoMessage(String toid, String videoPath, String videoThumb, int duration, int type) {
        KasImMessage message = newSelfMessage(12);
        message.targetType = 1;
        message.peerId = toid;
        message.sender = ChatSessionManager.getInstance().getCurrentContact();
        message.receiver = ChatSessionManager.getInstance().getOrCreateContact(toid);
        message.isNew = false;
        message.createdAt = System.currentTimeMillis();
        // The body has no remote url or cover and a size of 0; it points at the local video file
        // and thumbnail, with state 1.
        VideoMessageBody body = new VideoMessageBody(null, null, duration, 0);
        body.localPath = videoPath;
        body.localThumb = videoThumb;
        body.state = 1;
        message.body = body;
        // serverId is a key IMUtils builds from the current uid, toid and the video path.
        // extraInfo holds the same key as text, so a key of 123 gives extraInfo "123".
        message.serverId = IMUtils.generateMessageKey(ChatSessionManager.getUserInfo().uid, toid, videoPath);
        message.extraInfo = String.valueOf(message.serverId);
        // The type argument overrides the targetType of 1 set at the top.
        message.targetType = type;
        return message;
    }

    /**
     * 构建礼物消息提示
     *
     * @param toid
     * @param giftId
     * @param url
     * @param giftPath
     * @return
     */
    public static KasImMessage newPocketMessage(String toid, int giftId, String url, String giftPath, int type) {
        KasImMessage message = newSelfMessage(13);
        message.targetType = 1;
        message.peerId = toid;
        message.sender = ChatSessionManager.getInstance().getCurrentContact();
        message.receiver = ChatSessionManager.getInstance().getOrCreateContact(toid);
        message.isNew = false;
        message.createdAt = System.currentTimeMillis();
        // Built with the gift id and a null url; the url argument is stored as localThumb and
        // giftPath as localPath.
        PocketMessageBody body = new PocketMessageBody(giftId, null);
        body.localPath = giftPath;
        body.localThumb = url;
        body.state = 1;
        message.body = body;
        // Same keying as newVideoMessage, with giftPath as the path input.
        message.serverId = IMUtils.generateMessageKey(ChatSessionManager.getUserInfo().uid, toid, giftPath);
        message.extraInfo = String.valueOf(message.serverId);
        message.targetType = type;
        return message;
    }

    /**
     * 来自礼物消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromPocketChat(ImUserPocketChatMessage message) {
        KasImMessage result = null;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(13);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {//对方发送的消息
            result = newPeerMessage(13);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
        }

        result.targetType = 1;
        // The pocket id and url come from the library message. State 2 is set only for received
        // messages, so own messages keep PocketMessageBody's default state.
        PocketMessageBody body = new PocketMessageBody(message.getPocketId(), message.getUrl());
        if (!IMUtils.isSelfMessage(message)) { //接收到的消息
            body.state = 2;
        }
        result.body = body;
        fillCommon(result, message);
        return result;
    }

    /**
     * 构造图片消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromImageChat(@NonNull ImUserImageChatMessage message) {
        KasImMessage result = null;
        // There is no isSelfMessage check here: the result is always a peer message, with sender
        // and peerId taken from message.getUser().
        result = newPeerMessage(7);
        result.targetType = 1;
        result.peerId = String.valueOf(message.getUser().getUid());
        result.sender = contactOf(message.getUser());

        ImageMessageBody body = new ImageMessageBody();
        body.originUrl = message.getOriginal();
        body.normalUrl = message.getUrl();
        body.thumbnailUrl = message.getThumbnail();
        body.width = message.getWidth();
        body.height = message.getHeight();
        // localPath and extraInfo are both set to empty strings here.
        body.localPath = "";
        body.state = 2;
        result.body = body;
        result.extraInfo = "";
        fillCommon(result, message);
        return result;
    }

    /**
     * im图片消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromSelfImageChat(@NonNull ImUserImageChatMessage message) {
        KasImMessage result = null;
        // Always a self message: the peer comes from toUid, the library extraInfo is kept, and
        // localPath is not set.
        result = newSelfMessage(7);
        result.targetType = 1;
        result.peerId = String.valueOf(message.getToUid());
        result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));

        ImageMessageBody body = new ImageMessageBody();
        body.originUrl = message.getOriginal();
        body.normalUrl = message.getUrl();
        body.thumbnailUrl = message.getThumbnail();
        body.width = message.getWidth();
        body.height = message.getHeight();
        body.state = 2;
        result.body = body;
        result.extraInfo = message.getExtraInfo();
        fillCommon(result, message);

        return result;
    }

    public static ImMessage toImageChatMessage(KasImMessage kasImMessage) {
        ImUserImageChatMessage result = null;
        // Only targetType 1 produces a message; 2 or any other value returns null. For example, a
        // message from newImageMessage with type 2 is not converted by this method.
        if (kasImMessage.targetType == 2) {
            // group messages are not converted
        } else if (kasImMessage.targetType == 1) {
            result = new ImUserImageChatMessage();
            result.setTargetType(1);
        }
        if (result == null) {
            return null;
        }
        result.setUser(ChatSessionManager.getInstance().getCurrentImUser());
        result.setToUid(AppUtils.parseLong(kasImMessage.receiver.userId));

        // The cast requires an ImageMessageBody. cas is copied through, so the value given to
        // newImageMessage reaches the library message.
        ImageMessageBody body = (ImageMessageBody) kasImMessage.body;
        result.setUrl(body.normalUrl);
        result.setOriginal(body.originUrl);
        result.setThumbnail(body.thumbnailUrl);
        result.setWidth(body.width);
        result.setHeight(body.height);
        result.setExtraInfo(kasImMessage.extraInfo);
        result.setCas(body.cas);
        return result;
    }

    /**
     * bean.getOriginalPath() gives both the local path and the input for the message key. The final targetType
     * is the type argument.
     */
    public static KasImMessage newImageMessage(String toid, MediaBean bean, String cas, int type) {
        KasImMessage message = newSelfMessage(7);
        message.targetType = 1;
        // peerId and the receiver contact both come from toid, while sender is set again to the
        // current contact, as newSelfMessage already did.
        message.peerId = toid;
        message.sender = ChatSessionManager.getInstance().getCurrentContact();
        message.receiver = ChatSessionManager.getInstance().getOrCreateContact(toid);
        message.isNew = false;
        message.createdAt = System.currentTimeMillis();
        ImageMessageBody body = new ImageMessageBody();
        body.width = bean.getWidth();
        body.height = bean.getHeight();
        body.localPath = bean.getOriginalPath();
        body.state = 1;
        // Kept on the body so toImageChatMessage can pass it on via setCas.
        body.cas = cas;
        message.body = body;
        message.serverId = IMUtils.generateMessageKey(ChatSessionManager.getUserInfo().uid, toid, bean.getOriginalPath());
        message.extraInfo = String.valueOf(message.serverId);
        message.targetType = type;
        return message;
    }

    /**
     * 构造分享消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromShareChat(ImUserShareChatMessage message) {
        KasImMessage result = null;
        if (IMUtils.isSelfMessage(message)) { //自己构造的消息
            result = newSelfMessage(4);
            result.peerId = String.valueOf(message.getToUid());
            result.receiver = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {//对方发送的消息
            result = newPeerMessage(4);
            result.sender = contactOf(message.getUser());
            result.peerId = String.valueOf(message.getUser().getUid());
        }

        result.targetType = 1;
        // Only the nav item is copied into the body; the share message's other content is not read
        // here.
        ShareMessageBody body = new ShareMessageBody();
        body.navItem = message.getNavItem();
        result.body = body;
        fillCommon(result, message);

        return result;
    }

    /**
     * 转为系统消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromAssistantChat(ImUserAssistantChatMessage message) {
        KasImMessage result = null;
        result = newPeerMessage(5);
        // Nav item types 300 and 301 turn the message into type 9, and any other type keeps 5: 301
        // gives 9 and 250 gives 5. getNavItem must return a non-null item.
        int type = message.getNavItem().getType();
        if (type == 300 || type == 301) {
            result.type = 9;
        }
        result.targetType = 1;
        // The sender is the fixed contact "100"; receiver stays the current contact set by
        // newPeerMessage.
        result.sender = ChatSessionManager.getInstance().getOrCreateContact("100");
        result.peerId = "100";

        SystemMessageBody body = new SystemMessageBody();
        body.navItem = message.getNavItem();
        body.setContent(message.getContent());
        result.body = body;
        fillCommon(result, message);

        return result;
    }

    /**
     * 转为系统消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromSubscribeChat(ImUserAssistantChatMessage message) {
        KasImMessage result = null;
        // Type 14 with no nav-item check, unlike fromAssistantChat.
        result = newPeerMessage(14);
        result.targetType = 1;
        // The fixed contact "101" serves as sender and peer, and the body keeps the library's
        // from-user and content.
        result.sender = ChatSessionManager.getInstance().getOrCreateContact("101");
        result.peerId = "101";

        SystemSubscribeMessageBody body = new SystemSubscribeMessageBody();
        body.setFromUser(message.getFromUser());
        body.setContent(message.getContent());
        result.body = body;
        fillCommon(result, message);

        return result;
    }

    /**
     * 处理架构腾讯推送消息
     *
     * @param message
     * @return
     */
    public static KasImMessage fromTencentChat(ImUserTencentChatMessage message) {
        KasImMessage result = null;
        result = newPeerMessage(8);
        result.targetType = 1;

        result.sender = contactOf(message.getFrom());
        // This overwrites the current contact that newPeerMessage set. The sender comes from
        // getFrom(), and the receiver is the fixed contact "200".
        result.receiver = ChatSessionManager.getInstance().getOrCreateContact("200");
        result.peerId = "200";

        TencentMessageBody body = new TencentMessageBody();
        body.navItem = message.getNavItem();
        List<ImMedal> imMedals = message.getMedalList();
        // A null medal list leaves body.medalList as it was; otherwise each ImMedal is converted
        // with toMedal and appended in order.
        if (imMedals != null) {
            for (ImMedal medal : imMedals) {
                body.medalList.add(medal.toMedal());
            }
        }
        result.body = body;
        fillCommon(result, message);
        return result;
    }

    /**
     * Ignores its argument and returns 1, so every fillCommon call ends with targetType 1.
     */
    private static int mapTargetType(int clearTytpe) {
        return 1;
    }

}
