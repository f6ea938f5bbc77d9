/*
 * Keeps the signed-in user's instant-messaging state in memory: contacts, a tree of conversations
 * rooted at the "all" group, and caches of received, unsent, share and pending-notify messages. A
 * single shared instance is created lazily and torn down by release, which first writes cached
 * data through IMDatabaseManager. Incoming batches go through onMessagesReceived, which picks a
 * parent group with getConversationTitle, finds or builds the conversation with
 * createConversation, updates unread counts and caches each message with addMessage; the cache is
 * flushed to the database every 500 messages. Sent-media echoes are matched to local messages by
 * extraInfo, and the tree is loaded from the database by initConversationList or reload and saved
 * back in the background. The writes that read the uid from imUserInfo do nothing until
 * setUserInfo has supplied user info.
 */
package tv.miroro.athena;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.util.SparseArrayCompat;

import com.miroro.imclient.message.category.chat.ImUserImageChatMessage;
import com.miroro.imclient.message.category.chat.ImUserPocketChatMessage;
import com.miroro.imclient.message.category.chat.ImUserVideoChatMessage;
import com.miroro.imclient.message.category.chat.notify.ImUserChatNotifyClearMessage;
import com.miroro.imclient.nav.NavItem;
import com.miroro.imclient.user.ImUser;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.LogUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.common.IMUtils;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.BaseEvent;
import tv.miroro.athena.model.im.ImConversationGroup;
import tv.miroro.athena.model.im.ImConversationNode;
import tv.miroro.athena.model.im.ImMessageConversation;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.PocketMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.VideoMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;

public class ChatSessionManager {

    /**
     * Targets treated as system conversations: getConversationList leaves them out,
     * getContactStatus reports 1 for them, and onMessagesReceived neither moves them nor uses them
     * as the insertion point when reordering a group.
     */
    private static final Set<String> systemTargets = new HashSet<>(6);

    static {
        systemTargets.add("100");
        systemTargets.add("101");
        systemTargets.add("200");
        systemTargets.add("playSystemConversation");
        systemTargets.add("all");
        systemTargets.add("stranger");
    }

    /**
     * Relation-to-title table used by getConversationTitle; both entries and the lookup default
     * are "all", so any relation other than -1 yields "all".
     */
    private static final SparseArrayCompat<String> titles;

    static {
        titles = new SparseArrayCompat<>(2);
        titles.put(0, "all");
        titles.put(1, "all");
    }

    /**
     * Plain flag that callers set and read; no method in this class checks it.
     */
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile ChatSessionManager instance;

    public static ChatSessionManager getInstance() {
        // Checked twice: once without the lock for the common case, and again inside it, so two
        // threads that pass the first check together still create only one instance.
        if (instance == null) {
            synchronized (ChatSessionManager.class) {
                if (instance == null) {
                    instance = new ChatSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * clearAll runs before the reference is dropped, so cached messages are written synchronously
     * while the user info is still set; the next getInstance builds a fresh manager that has no
     * user.
     */
    public static void release() {
        if (instance != null) {
            instance.clearAll();
            instance = null;
        }
    }

    /**
     * Static, so it outlives a single instance until clearAll nulls it; the current-user objects
     * and every database write keyed by uid come from it.
     */
    private static volatile IMUserInfo imUserInfo;

    /**
     * Insertion-ordered, so getContactList returns contacts in the order setContacts or addContact
     * put them.
     */
    private final LinkedHashMap<String, KasImContact> contacts = new LinkedHashMap<>();
    /**
     * Placeholders handed out by getOrCreateContact for uids not in contacts; they are kept so
     * repeated lookups return the same object, and only clearAll discards them.
     */
    private final ArrayMap<String, KasImContact> tempContacts = new ArrayMap<>();

    /**
     * Set only once a load attempt has finished or failed; initConversationList checks it so it
     * loads once, and reload resets it while rebuilding.
     */
    private volatile boolean conversationsLoaded = false;

    /**
     * Group nodes by key; the constructor and reload register allConversation under "all", and
     * getGroupConversation adds any group that is missing.
     */
    private final ArrayMap<String, ImConversationGroup> groupConversations = new ArrayMap<>();
    /**
     * Message conversations by target, filled through putConversation; createConversation treats a
     * target absent from this map as new.
     */
    private final HashMap<String, ImMessageConversation> conversations = new HashMap<>();
    private final List<KasImMessage> shareMessages = new ArrayList<>();
    private final List<KasImMessage> pendingNotifyMessages = new ArrayList<>();
    private final ImConversationGroup allConversation;
    /**
     * Messages added to messageCache since the last flush; reaching 500 triggers flushMessages,
     * which resets it to 0.
     */
    private int cachedMessageCount = 0;
    /**
     * Messages per peer waiting for flushMessages, which copies and clears this map under a lock
     * on it.
     */
    private final ArrayMap<String, List<KasImMessage>> messageCache = new ArrayMap<>();
    /**
     * Own image messages per peer that onImageSent found no cached entry for; flushMessages passes
     * them to writeAllImData and clears them.
     */
    private final ArrayMap<String, List<KasImMessage>> unsentMessages = new ArrayMap<>();
    private KasImContact currentContact;
    private ImUser currentImUser;

    /**
     * Builds the current-user objects only when user info is already set; otherwise they stay null
     * until setUserInfo. The root group is registered under "all" in both cases, so
     * getGroupConversation("all") never creates a second root.
     */
    private ChatSessionManager() {
        if (imUserInfo != null) {
            currentContact = new KasImContact(imUserInfo.uid);
            currentContact.avatarUrl = imUserInfo.avatar;
            currentContact.nickname = imUserInfo.nickname;
            currentContact.signature = imUserInfo.signature;
            currentContact.gender = imUserInfo.gender;
            currentContact.relation = 1;

            currentImUser = new ImUser();
            currentImUser.setNickname(imUserInfo.nickname);
            currentImUser.setAvatar(imUserInfo.avatar);
            currentImUser.setUid(AppUtils.parseLong(imUserInfo.uid));
        }
        allConversation = new ImConversationGroup("all");
        allConversation.unreadCount = 0;
        putGroupConversation("all", allConversation);
    }

    /**
     * flushMessages must run first, and synchronously, because it returns at once when imUserInfo
     * is null and imUserInfo is cleared last here; in the other order cached and unsent messages
     * would not be written.
     */
    private void clearAll() {
        flushMessages(false, true);
        contacts.clear();
        tempContacts.clear();
        groupConversations.clear();
        conversations.clear();
        conversationsLoaded = false;
        pendingNotifyMessages.clear();
        shareMessages.clear();
        cachedMessageCount = 0;
        messageCache.clear();
        unsentMessages.clear();
        currentContact = null;
        currentImUser = null;
        imUserInfo = null;
    }

    public static IMUserInfo getUserInfo() {
        return imUserInfo;
    }

    /**
     * Ignored while no user info is set.
     */
    public void setUserStatus(int status) {
        if (imUserInfo != null) {
            imUserInfo.status = status;
        }
    }

    /**
     * Writes to the shared user info and copies the value into both current-user objects.
     */
    public void setAvatar(String avatar) {
        if (imUserInfo != null) {
            imUserInfo.avatar = avatar;
            currentContact.avatarUrl = imUserInfo.avatar;
            currentImUser.setAvatar(imUserInfo.avatar);
        }
    }

    /**
     * Replaces the user info and rebuilds the current contact (relation 1) and the ImUser from it;
     * a null info leaves the previous current-user objects in place. ensureSystemConversation runs
     * either way, so the root group gets its system conversation.
     */
    void setUserInfo(IMUserInfo info) {
        imUserInfo = info;
        if (imUserInfo != null) {
            currentContact = new KasImContact(imUserInfo.uid);
            currentContact.avatarUrl = imUserInfo.avatar;
            currentContact.nickname = imUserInfo.nickname;
            currentContact.signature = imUserInfo.signature;
            currentContact.gender = imUserInfo.gender;
            currentContact.relation = 1;

            currentImUser = new ImUser();
            currentImUser.setNickname(imUserInfo.nickname);
            currentImUser.setAvatar(imUserInfo.avatar);
            currentImUser.setUid(AppUtils.parseLong(currentContact.userId));
        }

        ensureSystemConversation();
    }

    public KasImContact getCurrentContact() {
        return currentContact;
    }

    public ImUser getCurrentImUser() {
        return currentImUser;
    }

    /**
     * Changes only the in-memory current-user objects; the shared user info keeps its old values.
     */
    public void updateSelfInfo(String nickName, String avatarUrl) {
        if (currentContact != null) {
            currentContact.avatarUrl = avatarUrl;
            currentContact.nickname = nickName;
        }
        if (currentImUser != null) {
            currentImUser.setAvatar(avatarUrl);
            currentImUser.setNickname(nickName);
        }
    }

    /**
     * Exact, case-sensitive match against systemTargets; a null target gives false.
     */
    public static boolean isSystemTarget(String target) {
        return systemTargets.contains(target);
    }

    /**
     * Picks the parent group key for a target. Targets "200" and "100" always map to "all".
     * Otherwise a relation other than -1 goes through titles, so relation 1 or 7 both give "all";
     * relation -1 falls back to the cached conversation's parentId, so a conversation stored under
     * "stranger" gives "stranger", while an unknown target or a null parentId gives "all".
     */
    public String getConversationTitle(String target, int relation) {
        if ("200".equals(target) || "100".equals(target)) {
            return "all";
        }

        if (relation != -1) {
            return titles.get(relation, "all");
        } else {
            ImMessageConversation conversation = conversations.get(target);
            if (conversation != null) {
                return (conversation.parentId != null) ? conversation.parentId : "all";
            } else {
                return "all";
            }
        }
    }

    public KasImContact getContact(String uid) {
        return contacts.get(uid);
    }

    /**
     * Never returns null: it looks in contacts, then in tempContacts, and otherwise creates a bare
     * contact for the uid and keeps it in tempContacts, so the same object comes back next time. A
     * contact created here is not added to contacts.
     */
    public KasImContact getOrCreateContact(String uid) {
        KasImContact contact = getContact(uid);
        if (contact == null) {
            contact = tempContacts.get(uid);
            if (contact == null) {
                contact = new KasImContact(uid);
                tempContacts.put(uid, contact);
            }
        }
        return contact;
    }

    void addContact(KasImContact contact) {
        if (contact == null) {
            return;
        }

        // An existing contact keeps its object and its other fields; only relation (the online
        // status, 1 online, 2 offline) is taken from the new one.
        KasImContact existing = contacts.get(contact.userId);
        if (existing != null) {
            existing.relation = contact.relation;
        } else {
            contacts.put(contact.userId, contact);
        }
    }

    /**
     * Replaces the whole contact map in list order; a later entry with the same userId overwrites
     * an earlier one. A null list throws before the event is posted.
     */
    public void setContacts(List<KasImContact> result) {
        contacts.clear();
        for (KasImContact contact : result) {
            contacts.put(contact.userId, contact);
        }

        EventBus.post(new BaseEvent(14, null));
    }

    /**
     * Returns a new list, so callers can change it without touching the map; the order follows the
     * map's insertion order.
     */
    public List<KasImContact> getContactList() {
        List<KasImContact> list = new ArrayList<>();
        for (Map.Entry<String, KasImContact> entry : contacts.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * Returns the contact's relation value; system targets always give 1, and uids missing from
     * contacts give 2, including those held only in tempContacts.
     */
    public int getContactStatus(String uid) {
        if (isSystemTarget(uid)) {
            return 1;
        } else {
            KasImContact contact = contacts.get(uid);
            if (contact != null) {
                return contact.relation;
            } else {
                return 2;
            }
        }
    }

    /**
     * Loads the conversation tree once. The database read runs on the RxJava single scheduler and
     * the result is applied on the Android main thread, so the tree is changed there. Without user
     * info it returns and leaves the flag false, so a later call can still load.
     */
    @SuppressLint("CheckResult")
    void initConversationList() {
        if (conversationsLoaded) {  //仅初始化时加载一次
            return;
        }

        if (imUserInfo == null) {
            return;
        }

        LogUtils.debug("ChatSessionManager", "initConversationList()<----");

        // The Single starts at once with the user info captured now; its Disposable is not kept.
        Single.just(imUserInfo).map((Function<IMUserInfo, List>) info -> {
            return loadConversations(info);
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            onConversationsLoaded(list);
        }, e -> {
            onConversationsLoadFailed(e);
        });
    }

    private static List loadConversations(IMUserInfo info) throws Exception {
        // Runs on the single scheduler thread; an exception thrown here reaches
        // onConversationsLoadFailed instead of the success path.
        return IMDatabaseManager.getInstance().getConversationList(info.uid, "all", 15);
    }

    /**
     * Rebuilds the root's children from the loaded nodes. The current children are cleared first,
     * so the list ends up holding only what attachToParent adds back. Nodes without a parentId are
     * skipped. A group gets attachChildren before it is attached to its own parent, so it joins
     * the tree with its children in place. The events, the contact-list request and the loaded
     * flag follow the rebuild.
     */
    private void onConversationsLoaded(List list) throws Exception {
        List<ImConversationNode> children = allConversation.getChildren();
        LogUtils.debug("ChatSessionManager", "initConversationList size=" + children.size());

        children.clear();
        for (ImConversationNode node : (List<ImConversationNode>) list) {
            if (AppUtils.isNullOrNullString(node.parentId)) {
                continue;
            }

            if (node instanceof ImMessageConversation) {
                node.attachToParent(node.parentId);
            } else if (node instanceof ImConversationGroup) {
                ((ImConversationGroup) node).attachChildren();
                node.attachToParent(node.parentId);
            }
        }

        ensureSystemConversation();
        EventBus.post(new BaseEvent(3, null));
        EventBus.post(new BaseEvent(6, null));
        ImApi.getContactList(null);
        conversationsLoaded = true;

        LogUtils.debug("ChatSessionManager", "initConversationList()---->");
    }

    /**
     * On a load error the tree keeps only the system conversation, the contact list is still
     * requested, and the flag is set, so initConversationList does not try again.
     */
    private void onConversationsLoadFailed(Throwable e) throws Exception {
        allConversation.getChildren().clear();
        ensureSystemConversation();
        ImApi.getContactList(null);
        conversationsLoaded = true;

        LogUtils.debug("ChatSessionManager", "initConversationList() failed");
    }

    /**
     * Makes sure the root's first child is the "100" conversation with the system display name.
     * When the root is empty, or its first child is a group or has another key, a new "100"
     * conversation is created and attached to "all"; where it lands in the list is up to
     * attachToParent. A "100" node further down the list does not stop a new one being created.
     */
    private void ensureSystemConversation() {
        List<ImConversationNode> children = allConversation.getChildren();
        if (children.isEmpty()) {
            ImMessageConversation systemConversation = new ImMessageConversation("100");
            systemConversation.senderName = AppUtils.getApplication().getString(R.string.im_athena_system_name);
            systemConversation.attachToParent("all");
        } else {
            ImConversationNode node = children.get(0);
            if (!(node instanceof ImMessageConversation) || !"100".equals(node.key)) {
                ImMessageConversation systemConversation = new ImMessageConversation("100");
                systemConversation.senderName = AppUtils.getApplication().getString(R.string.im_athena_system_name);
                systemConversation.attachToParent("all");
            }
        }
    }

    public void putConversation(String target, ImMessageConversation conversation) {
        conversations.put(target, conversation);
    }

    public void removeConversation(String target) {
        conversations.remove(target);
    }

    /**
     * Reuses the cached conversation for target when conversations holds it, otherwise builds one;
     * either way it ends up under parentTarget.
     */
    @NonNull
    public ImMessageConversation getOrCreateConversation(@NonNull String parentTarget, @NonNull String target) {
        return createConversation(parentTarget, target, !conversations.containsKey(target));
    }

    @NonNull
    private ImMessageConversation createConversation(@NonNull String parentTarget, @NonNull String target, boolean isEmpty) {
        ImMessageConversation conversation;
        if (isEmpty) {
            // Known system keys take their display names from string resources; no contact is
            // looked up for them.
            switch (target) {
                case "200":
                    conversation = new ImMessageConversation("200");
                    conversation.senderName = AppUtils.getApplication().getString(R.string.im_tencent_title);
                    break;
                case "101":
                    conversation = new ImMessageConversation("101");
                    conversation.senderName = AppUtils.getApplication().getString(R.string.im_subscribe_system_name);
                    break;
                case "100":
                    conversation = new ImMessageConversation("100");
                    conversation.senderName = AppUtils.getApplication().getString(R.string.im_athena_system_name);
                    break;
                // Any other target takes its name, avatar and gender (stored in summary) from
                // getOrCreateContact, so a target with no known contact is backed by the
                // placeholder in tempContacts.
                default:
                    KasImContact contact = getOrCreateContact(target);
                    conversation = new ImMessageConversation(target);
                    conversation.senderName = contact.nickname;
                    conversation.iconUrl = contact.avatarUrl;
                    conversation.summary = contact.gender;
                    break;
            }
        } else {
            conversation = conversations.get(target);
        }
        if (!parentTarget.equals(conversation.parentId)) {
            conversation.detachFromParent();
            conversation.attachToParent(parentTarget);
        }
        return conversation;
    }

    public void putGroupConversation(String target, ImConversationGroup conversation) {
        groupConversations.put(target, conversation);
    }

    public void removeGroupConversation(String target) {
        groupConversations.remove(target);
    }

    /**
     * Never returns null: a missing group is created, registered, and attached under "all", so any
     * key passed here, including one from getConversationMessages, gets a top-level group.
     */
    @NonNull
    public ImConversationGroup getGroupConversation(String target) {
        if (groupConversations.containsKey(target)) {
            return groupConversations.get(target);
        } else {
            ImConversationGroup group = new ImConversationGroup(target);
            groupConversations.put(target, group);
            group.attachToParent("all");
            return group;
        }
    }

    @NonNull
    public List<ImMessageConversation> getConversationList() {
        List<ImMessageConversation> list = new ArrayList<>();
        for (Map.Entry<String, ImMessageConversation> entry : conversations.entrySet()) {
            ImMessageConversation conversation = entry.getValue();
            if (isSystemTarget(conversation.key)) {
                continue;
            }
            list.add(conversation);
        }
        return list;
    }

    @NonNull
    public List<ImConversationNode> getConversationMessages(String target) {
        return getGroupConversation(target).getChildren();
    }

    /**
     * Applies the entries in the map's insertion order.
     */
    public void applySettings(LinkedHashMap<Integer, String> values) {
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            applySetting(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Key 2 sets the fold state of the "stranger" group and key 3 that of the root's "200" child;
     * the value "1" maps to 1 and anything else, null included, to 0. Other keys and missing
     * targets are ignored, and no group is created here.
     */
    public void applySetting(int key, String value) {
        switch (key) {
            case 2:
                if (groupConversations.containsKey("stranger")) {
                    groupConversations.get("stranger").setFoldState("1".equals(value) ? 1 : 0);
                }
                break;

            case 3: {
                ImConversationNode node = allConversation.findChild("200");
                if (node != null) {
                    node.setFoldState("1".equals(value) ? 1 : 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The target uid is turned into its decimal string to match conversation keys; unknown targets
     * are ignored.
     */
    void onNotifyClear(ImUserChatNotifyClearMessage message) {
        String uid = String.valueOf(message.getTargetUid());
        if (conversations.containsKey(uid)) {
            ImMessageConversation conversation = conversations.get(uid);
            conversation.clearUnreadCount();
        }
    }

    /**
     * Handles a batch keyed by peer. Only the last message of each list is used to order the
     * peers, oldest first, so the peer with the newest message is handled last; every message in
     * each list is then processed. A null or empty map does nothing.
     */
    void onMessagesReceived(Map<String, ArrayList<KasImMessage>> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }

        //批量通知只处理最新的一条，对于每个对话的历史消息，需要各自处理
        List<KasImMessage> latestMessageWraps = new ArrayList<>();

        for (Map.Entry<String, ArrayList<KasImMessage>> entry : messages.entrySet()) {
            ArrayList<KasImMessage> list = entry.getValue();
            if (list == null || list.size() == 0) {
                continue;
            }

            // The last element of each list is treated as its newest message; empty lists are
            // skipped above and contribute no peer.
            latestMessageWraps.add(list.get(list.size() - 1));
        }

        if (AppUtils.isCollectionEmpty(latestMessageWraps)) {
            return;
        }

        //按时间升序排序
        if (latestMessageWraps.size() > 1) {
            // Example: latest times 300 for peer A and 100 for peer B give the order B, A, so A's
            // conversation is handled, and placed in its group, after B's.
            Collections.sort(latestMessageWraps, (w1, w2) -> compareByTime(w1,w2));
        }

        for (KasImMessage wrap : latestMessageWraps) {
            // The list is found again by the message's peerId, so each map key must equal the
            // peerId of its messages; otherwise the lookup misses and the peer is skipped.
            ArrayList<KasImMessage> remoteNewMessages = messages.get(wrap.peerId);
            if (AppUtils.isCollectionEmpty(remoteNewMessages)) {
                continue;
            }

            //处理会话
            KasImMessage latestMessage = remoteNewMessages.get(remoteNewMessages.size() - 1);
            final String target = latestMessage.peerId;

            // The newest message's relation decides the group; a relation of -1 keeps the group
            // stored on the cached conversation.
            final String parentTarget = getConversationTitle(target, latestMessage.relation);
            //根据最新一条的关系查询所在分组
            final ImConversationGroup parentGroup = getGroupConversation(parentTarget);

            //未缓存的会话为新会话
            boolean isEmpty = !conversations.containsKey(target);

            //查询会话
            final ImMessageConversation conversation = createConversation(parentTarget, target, isEmpty);

            // Chooses whose name and avatar the conversation shows: the sender for "100", the
            // receiver for "200", the receiver for own messages (direction 1), otherwise the
            // sender. Empty values keep the current name and icon.
            KasImUser source;
            if ("100".equals(target)) {
                source = latestMessage.sender;
            } else if ("200".equals(target)) {
                source = latestMessage.receiver;
            } else if (latestMessage.direction == 1) {     //自己发出去的消息
                source = latestMessage.receiver;
            } else {
                source = latestMessage.sender;
            }

            if (source != null) {
                if (!AppUtils.isNullOrNullString(source.nickname)) {
                    conversation.senderName = source.nickname;
                }
                if (!AppUtils.isNullOrNullString(source.avatarUrl)) {
                    conversation.iconUrl = source.avatarUrl;
                }
            }

            //用户信息为空时不再处理
            if ( null == getUserInfo() ) {
                // This returns from the whole method, so peers later in the sorted order are not
                // processed, although this peer's conversation has already been created and
                // renamed.
                return;
            }
            //自己发出去的消息不更新会话设置
            if (!latestMessage.sender.userId.equals(getUserInfo().uid)) {
                conversation.setFoldState(latestMessage.settings);
            }

            //将会话追加到对应目标分组
            parentGroup.addChild(conversation);

            boolean addNewChat = false;     //是否产生新聊天
            boolean systemNotify = false;   //是否产生系统新通知数量

            //处理消息体
            for (KasImMessage message : remoteNewMessages) {
                // Messages for "100" and "200" go through their handlers, which may replace an
                // older entry instead of adding one, and their results above 0 are added as
                // unread. Other messages are appended to the conversation and the cache, and count
                // one unread each when isNew.
                if ("100".equals(message.peerId)) {   //处理系统消息
                    int unread = handleSystemMessage(message, conversation);
                    if (unread > 0) {
                        systemNotify = true;
                        conversation.addUnreadCount(unread);
                    }
                } else if ("200".equals(message.peerId)) {    //处理腾讯系统消息
                    int unread = handleTencentMessage(message, conversation);
                    if (unread > 0) {
                        systemNotify = true;
                        conversation.addUnreadCount(unread);
                    }
                } else {
                    conversation.addMessage(message);

                    if (message.isNew) {    //未读标记
                        addNewChat = true;
                        conversation.addUnreadCount(1);
                    }

                    addMessage(message);
                }

                //自己发出且状态未完成的视频、图片、红包消息暂不持久化
                if (message.direction != 1
                        || !((message.type == 12 &&
                        ((VideoMessageBody) message.body).state != 2)
                        || (message.type == 7 &&
                        ((ImageMessageBody) message.body).state != 2)
                        || (message.type == 13 &&
                        ((PocketMessageBody) message.body).state != 2))) {
                    saveMessage(message);
                }
            }

            //已存在的会话，移到分组下第一个
            if (!isEmpty) {
                if (!isSystemTarget(target)) {
                    //先找到第一个非置顶会话
                    int index = 0;
                    List<ImConversationNode> children = parentGroup.getChildren();
                    for (int i = 0; i < children.size(); ++i) {
                        ImConversationNode node = children.get(i);
                        if (!isSystemTarget(node.key)) {
                            index = i;
                            break;
                        }
                    }
                    children.remove(conversation);
                    children.add(index, conversation);
                }
            }

            //异步保存会话列表
            if (imUserInfo != null) {
                final String saveUserId = imUserInfo.uid;
                // The children list is copied so the background write does not iterate the live
                // list while later messages change it; the copy is shallow, so the nodes
                // themselves are shared.
                final List<ImConversationNode> snapshot = new ArrayList<>(allConversation.getChildren());
                IMDatabaseManager.runAsync(() -> {
                    return saveConversationsTask(saveUserId, snapshot);
                });
            }

            // Posted at most once per peer, and only when a new chat message or a counted system
            // notice arrived.
            if (addNewChat || systemNotify) {
                EventBus.post(new BaseEvent(3, null));
            }

        }
    }

    /**
     * Ascending by createdAt; Long.compare avoids the overflow that casting the difference of two
     * longs to an int could cause.
     */
    private static int compareByTime(KasImMessage w1, KasImMessage w2) {
        return Long.compare(w1.createdAt, w2.createdAt);
    }

    /**
     * Returns true so it can serve as the value of the lambda passed to runAsync; a database error
     * surfaces as the thrown exception.
     */
    private static Boolean saveConversationsTask(String userId, List<ImConversationNode> nodes) throws Exception {
        IMDatabaseManager.getInstance().updateConversations(userId, nodes);
        return true;
    }

    /**
     * Returns how many unread notices the message adds. Bodies that are not system bodies, and
     * bodies without a navItem, are dropped with 0. Without a meta target key the message is
     * appended and counts 1 when isNew. With a key, the list is scanned newest first, and the
     * first earlier message with the same key is replaced in place and counts 0. Example: keys
     * [k1, k2, k1] and a new k1 replace index 2; a new k3 is appended.
     */
    private int handleSystemMessage(KasImMessage message, ImMessageConversation conversation) {
        List<KasImMessage> list = conversation.getMessageList();
        if (!(message.body instanceof SystemMessageBody)) {
            return 0;
        }

        SystemMessageBody body = (SystemMessageBody) message.body;
        NavItem nav = body.navItem;
        if (body.navItem == null) {
            return 0;
        }

        if (AppUtils.isNullOrNullString(nav.getMetaTargetKey())) {
            conversation.addMessage(message);
            addMessage(message);
            return message.isNew ? 1 : 0;
        }

        boolean completed = false;
        for (int i = list.size() - 1; i >= 0; --i) {
            KasImMessage last = list.get(i);
            // The cast requires every message already in this conversation to carry a
            // SystemMessageBody.
            SystemMessageBody lastBody = (SystemMessageBody) last.body;
            if (lastBody.navItem == null) {
                continue;
            }
            String key = lastBody.navItem.getMetaTargetKey();
            if (AppUtils.isNullOrNullString(key)) {
                continue;
            }
            if (key.equals(nav.getMetaTargetKey())) {
                // The replacement takes over the ids of the entry it replaces, so it stays the
                // same message to the cache and the database.
                message.localId = last.localId;
                message.serverId = last.serverId;
                list.set(i, message);
                addMessage(message);
                EventBus.post(new BaseEvent(4, null));
                completed = true;
                break;
            }
        }

        if (!completed) {
            conversation.addMessage(message);
            addMessage(message);
        }
        return completed ? 0 : (message.isNew ? 1 : 0);
    }

    /**
     * Same replace-or-append rule as handleSystemMessage for TencentMessageBody, but the body is
     * cast without an instanceof check, so every message for "200", new or already listed, must
     * carry a TencentMessageBody.
     */
    private int handleTencentMessage(KasImMessage message, ImMessageConversation conversation) {
        List<KasImMessage> list = conversation.getMessageList();

        TencentMessageBody body = (TencentMessageBody) message.body;
        NavItem nav = body.navItem;
        if (body.navItem == null) {
            return 0;
        }

        if (AppUtils.isNullOrNullString(nav.getMetaTargetKey())) {
            conversation.addMessage(message);
            addMessage(message);
            return message.isNew ? 1 : 0;
        }

        boolean completed = false;
        for (int i = list.size() - 1; i >= 0; --i) {
            KasImMessage last = list.get(i);
            TencentMessageBody lastBody = (TencentMessageBody) last.body;
            if (lastBody.navItem == null) {
                continue;
            }
            String key = lastBody.navItem.getMetaTargetKey();
            if (AppUtils.isNullOrNullString(key)) {
                continue;
            }
            if (key.equals(nav.getMetaTargetKey())) {
                message.localId = last.localId;
                message.serverId = last.serverId;
                list.set(i, message);
                addMessage(message);
                EventBus.post(new BaseEvent(4, null));
                completed = true;
                break;
            }
        }

        if (!completed) {
            conversation.addMessage(message);
            addMessage(message);
        }
        return completed ? 0 : (message.isNew ? 1 : 0);
    }

    /**
     * Handles the server echo of an image this user sent: makes sure the group and conversation
     * exist under the resolved title, applies the echoed fold settings, and updates the matching
     * local image. It then looks in messageCache for an entry whose serverId equals the echo's id.
     * Example: the cache for peer 42 holds serverIds 7 and 9; an echo with id 9 stops there, while
     * id 11 queues a message built from the echo in unsentMessages for the next flush.
     */
    void onImageSent(ImUserImageChatMessage message) {
        if(null == message) {
            return;
        }

        String msgTarget = String.valueOf(message.getToUid());
        String conversationType = getConversationTitle(msgTarget, message.getRelation());
        // Called only so that the group is created and attached when it is missing; the return
        // value is not used.
        getGroupConversation(conversationType);

        ImMessageConversation conversation = getOrCreateConversation(conversationType, msgTarget);

        conversation.setFoldState(message.getSettings());
        updateImageSent(conversation.getMessageList(), message);
        boolean find = false;
        if (messageCache != null) {
            if (messageCache.get(msgTarget) != null) {
                for (KasImMessage item : messageCache.get(msgTarget)) {
                     if(message.getId() == item.serverId) {
                        find = true;
                        break;
                    }
                }
            }
        }
        if(!find){
            addUnsentMessage(KasImMessage.fromSelfImageChat(message));
        }
    }

    /**
     * Finds the first own image (type 7, direction 1) whose non-empty extraInfo equals the echo's,
     * and lets IMUtils update it at its index; returns whether one matched. Unlike the video and
     * pocket paths, it does not save the message here.
     */
    private boolean updateImageSent(List<KasImMessage> list, ImUserImageChatMessage message) {
        if (AppUtils.isCollectionEmpty(list)) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            KasImMessage msg = list.get(i);

            if (msg.type == 7 && msg.direction == 1) {
                if ((null != (ImageMessageBody) msg.body) && !AppUtils.isNullOrNullString(msg.extraInfo) && msg.extraInfo.equals(message.getExtraInfo())) {
                    IMUtils.updateImageMsgStatus(msg, message, i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends to the peer's list, creating the list and its map entry when the peer has none yet.
     */
    private void addUnsentMessage(KasImMessage message) {
        if (unsentMessages.containsKey(message.peerId)) {
            List<KasImMessage> list = unsentMessages.get(message.peerId);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(message);
        } else {
            List<KasImMessage> list = new ArrayList<>();
            list.add(message);
            unsentMessages.put(message.peerId, list);
        }
    }

    /**
     * Same flow as onImageSent for video echoes, without the cache lookup or unsent queueing;
     * returns whether a local video was matched, updated and saved.
     */
    boolean onVideoSent(ImUserVideoChatMessage message) {
        if(null == message) {
            return false;
        }
        LogUtils.debug("ChatSessionManager", "processUserVideoSentMessage ---->");
        String msgTarget = String.valueOf(message.getToUid());
        String conversationType = getConversationTitle(msgTarget, message.getRelation());
        getGroupConversation(conversationType);

        ImMessageConversation conversation = getOrCreateConversation(conversationType, msgTarget);

        conversation.setFoldState(message.getSettings());
        LogUtils.debug("ChatSessionManager", "processUserVideoSentMessage conversation.getMessageList size=" + conversation.getMessageList().size());
        boolean find = updateVideoSent(conversation.getMessageList(), message);
        LogUtils.debug("ChatSessionManager", "processUserVideoSentMessage found=" + find);
        return find;
    }

    /**
     * Matches on type 12, direction 1 and an equal, non-empty extraInfo; the first match is
     * updated through IMUtils and saved at once, because onMessagesReceived does not save own
     * videos whose state is not 2.
     */
    private boolean updateVideoSent(List<KasImMessage> list, ImUserVideoChatMessage message) {
        if (AppUtils.isCollectionEmpty(list)) {
            return false;
        }
        LogUtils.debug("ChatSessionManager", "updateUserVideoSentMessage ---->");
        for (int i = 0; i < list.size(); i++) {
            KasImMessage msg = list.get(i);
            LogUtils.debug("ChatSessionManager", "updateUserVideoSentMessage msgId=" + msg.serverId + ",msgType=" + msg.type
                    + ",direct=" + msg.direction + ",localId=" + msg.extraInfo);
            if (msg.type == 12 && msg.direction == 1) {
                if ((null != (VideoMessageBody) msg.body)) {
                    LogUtils.debug("ChatSessionManager", "updateUserVideoSentMessage extraInfo=" + message.getExtraInfo());
                    if (!AppUtils.isNullOrNullString(msg.extraInfo) && msg.extraInfo.equals(message.getExtraInfo())) {
                        IMUtils.updateVideoMsgStatus(msg, message, i);
                        saveMessage(msg);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same flow as onVideoSent for pocket messages, but the match result is not returned.
     */
    void onPocketSent(ImUserPocketChatMessage message) {
        if(null == message) {
            return;
        }
        LogUtils.debug("ChatSessionManager", "processUserPocketSentMessage ---->");

        String msgTarget = String.valueOf(message.getToUid());
        String conversationType = getConversationTitle(msgTarget, message.getRelation());
        getGroupConversation(conversationType);

        ImMessageConversation conversation = getOrCreateConversation(conversationType, msgTarget);

        conversation.setFoldState(message.getSettings());
        LogUtils.debug("ChatSessionManager", "processUserPocketSentMessage conversation.getMessageList size=" + conversation.getMessageList().size());
        updatePocketSent(conversation.getMessageList(), message);
    }

    /**
     * Matches on type 13, direction 1 and an equal, non-empty extraInfo; the first match is
     * updated and saved, for the same reason as updateVideoSent.
     */
    private boolean updatePocketSent(List<KasImMessage> list, ImUserPocketChatMessage message) {
        if (AppUtils.isCollectionEmpty(list)) {
            return false;
        }
        LogUtils.debug("ChatSessionManager", "updateUserPocketSentMessage ---->");
        for (int i = 0; i < list.size(); i++) {
            KasImMessage msg = list.get(i);
            LogUtils.debug("ChatSessionManager", "updateUserPocketSentMessage msgId=" + msg.serverId + ",msgType=" + msg.type
                    + ",direct=" + msg.direction + ",localId=" + msg.extraInfo);
            if (msg.type == 13 && msg.direction == 1) {
                if ((null != (PocketMessageBody) msg.body)) {
                    LogUtils.debug("ChatSessionManager", "updateUserPocketSentMessage extraInfo=" + message.getExtraInfo());
                    if (!AppUtils.isNullOrNullString(msg.extraInfo) && msg.extraInfo.equals(message.getExtraInfo())) {
                        IMUtils.updatePocketMsgStatus(msg, message, i);
                        saveMessage(msg);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the root group's unreadCount field directly; this class only ever sets it to 0.
     */
    public int getAllStatus() {
        return this.allConversation.unreadCount;
    }

    /**
     * Caches a message under its peerId for the next flush; null messages and empty peer ids are
     * ignored. At 500 cached messages a background flush with trimming runs, and it also resets
     * the counter. Example: after 499 adds the counter is 499; the next add reaches 500, flushes,
     * and posts event 4.
     */
    public void addMessage(KasImMessage wrap) {
        if (wrap == null) {
            return;
        }

        String target = wrap.peerId;
        if (AppUtils.isNullOrNullString(target)) {
            return;
        }

        if (messageCache.containsKey(target)) {
            messageCache.get(target).add(wrap);
        } else {
            List<KasImMessage> list = new ArrayList<>();
            list.add(wrap);
            messageCache.put(target, list);
        }

        ++cachedMessageCount;
        if (cachedMessageCount >= 500) {
            flushMessages(true, false);

            EventBus.post(new BaseEvent(4, null));
        }
    }

    /**
     * Writes a copy of the root's children on the calling thread, unlike the background writes in
     * onMessagesReceived.
     */
    public void saveConversations() {
        if (imUserInfo == null) {
            return;
        }
        String userId = imUserInfo.uid;

        List<ImConversationNode> nodes = new ArrayList<>();
        nodes.addAll(allConversation.getChildren());

        IMDatabaseManager.getInstance().updateConversations(userId, nodes);
    }

    /**
     * Writes at once on the calling thread; ignored while no user info is set.
     */
    public void saveMessage(KasImMessage message) {
        if (imUserInfo != null) {
            IMDatabaseManager.getInstance().updateMessage(imUserInfo.uid, message);
        }
    }

    /**
     * Moves everything cached into local copies and writes them in a single writeAllImData call.
     * With needTrim, each root child first gets trimMessages(15), so the trimmed tree is what gets
     * written. The caches are copied and cleared under their own locks before the write, so
     * messages added afterwards wait for the next flush. With sync true the write happens on the
     * calling thread, as clearAll needs; otherwise the copies go to runAsync.
     */
    @SuppressLint("CheckResult")
    public void flushMessages(boolean needTrim, boolean sync) {
        if (imUserInfo == null) {
            return;
        }

        IMDatabaseManager instance = IMDatabaseManager.getInstance();
        String userId = imUserInfo.uid;
        List<ImConversationNode> conversations = new ArrayList<>();
        ArrayMap<String, List<KasImMessage>> cache = new ArrayMap<>();
        ArrayMap<String, List<KasImMessage>> unsent = new ArrayMap<>();

        List<ImConversationNode> children = allConversation.getChildren();
        if (needTrim) {
            for (ImConversationNode node : children) {
                node.trimMessages(15);
            }
        }
        conversations.addAll(children);

        synchronized (messageCache) {
            // The cast selects the SimpleArrayMap overload of putAll; an ArrayMap argument would
            // match both it and the Map overload.
            cache.putAll((SimpleArrayMap<String, List<KasImMessage>>) messageCache);
            messageCache.clear();
            cachedMessageCount = 0;
        }

        synchronized (unsentMessages) {
            unsent.putAll((SimpleArrayMap<String, List<KasImMessage>>) unsentMessages);
            unsentMessages.clear();
        }

        if (sync) {
            instance.writeAllImData(userId, conversations, cache, unsent);
        } else {
            IMDatabaseManager.runAsync(() -> {
                return flushMessagesTask(instance, userId, conversations, cache, unsent);
            });
        }
    }

    private static Boolean flushMessagesTask(IMDatabaseManager instance, String userId, List conversations, ArrayMap<String, List<KasImMessage>> cache, ArrayMap<String, List<KasImMessage>> unsent) throws Exception {
        instance.writeAllImData(userId, conversations, cache, unsent);
        return true;
    }

    /**
     * An incoming share replaces the first entry that has the same sender and nav type, or the
     * same meta target key; with no match it is inserted at the front. Example: list [A from u1,
     * type 2]; B from u1 with type 2 replaces A, while C from u2 with type 3 and a new key goes to
     * index 0. The casts require every message here to carry a ShareMessageBody with a navItem.
     */
    void addShareMessage(KasImMessage message) {
        if (shareMessages.isEmpty()) {
            shareMessages.add(message);
        } else {
            String target = message.sender.userId;

            ShareMessageBody body = (ShareMessageBody) message.body;
            int type = body.navItem.getType();
            String share = body.navItem.getMetaTargetKey();

            for (int i = 0; i < shareMessages.size(); ++i) {
                KasImMessage item = shareMessages.get(i);
                int itemType = ((ShareMessageBody) item.body).navItem.getType();
                String group = item.sender.userId;
                if (!AppUtils.isNullOrNullString(group) && group.equals(target)) {
                    if (itemType == type) {
                        shareMessages.set(i, message);
                        return;
                    }
                }
                String itemKey = ((ShareMessageBody) item.body).navItem.getMetaTargetKey();
                if (!AppUtils.isNullOrNullString(itemKey) && itemKey.equals(share)) {
                    shareMessages.set(i, message);
                    return;
                }
            }

            shareMessages.add(0, message);
        }
    }

    public void clearShareMessages() {
        shareMessages.clear();
    }

    /**
     * Returns the live list, so callers see later changes and can change it themselves.
     */
    public List<KasImMessage> getShareMessages() {
        return shareMessages;
    }

    void addPendingNotify(KasImMessage message) {
        pendingNotifyMessages.add(message);
    }

    public void clearPendingNotify() {
        pendingNotifyMessages.clear();
    }

    /**
     * Returns the oldest pending message first, or null when none is pending.
     */
    KasImMessage pollPendingNotify() {
        if (AppUtils.isCollectionEmpty(pendingNotifyMessages)) {
            return null;
        }

        return pendingNotifyMessages.remove(0);
    }

    /**
     * Removes a group and its direct children from memory at once and deletes their tables in the
     * background. The children are copied before the list is cleared, so the background task still
     * knows which message tables to drop. Both events are posted straight away, before the
     * database work has finished. An unknown groupTarget is first created by getGroupConversation
     * and then removed again.
     */
    public void deleteConversation(String userId, String parentTarget, String groupTarget) {
        if (AppUtils.isNullOrNullString(groupTarget)) {
            return;
        }
        ChatSessionManager manager = ChatSessionManager.getInstance();
        ImConversationGroup group = manager.getGroupConversation(groupTarget);
        List<ImConversationNode> children = group.getChildren();

        List<ImConversationNode> removed = new ArrayList<>(children);

        for (ImConversationNode node : children) {
            if (node instanceof ImMessageConversation) {
                removeConversation(node.key);
            } else if (node instanceof ImConversationGroup) {
                removeGroupConversation(node.key);
            }
        }
        children.clear();
        group.detachFromParent();

        IMDatabaseManager.runAsync(() -> {
            return deleteConversationTask(userId, parentTarget, groupTarget, removed);
        });

        EventBus.post(new BaseEvent(4, groupTarget));
        EventBus.post(new BaseEvent(6, null));
    }

    /**
     * Deletes the group's conversation entry, drops its conversation table, then drops each
     * removed child's message table, in that order.
     */
    private static Boolean deleteConversationTask(String userId, String parentTarget, String groupTarget, List removed) throws Exception {
        IMDatabaseManager.getInstance().deleteConversation(userId, parentTarget, groupTarget);
        IMDatabaseManager.getInstance().dropConversationTable(userId, groupTarget);
        for (ImConversationNode node : (List<ImConversationNode>) removed) {
            IMDatabaseManager.getInstance().dropMessageTable(userId, node.key);
        }
        return true;
    }

    /**
     * Clears the messages of the child of parentTarget keyed chatTarget through
     * clearMessages(true), then drops that target's message table on the calling thread. Any blank
     * argument makes it do nothing, and the table is dropped even when parentTarget is not a known
     * group.
     */
    public void markRead(String userId, String parentTarget, String chatTarget) {
        if (AppUtils.isNullOrNullString(userId) || AppUtils.isNullOrNullString(parentTarget) || AppUtils.isNullOrNullString(chatTarget)) {
            return;
        }

        if (groupConversations.containsKey(parentTarget)) {
            ImConversationGroup group = groupConversations.get(parentTarget);
            List<ImConversationNode> list = group.getChildren();
            for (ImConversationNode node : list) {
                if (chatTarget.equals(node.key) && node instanceof ImMessageConversation) {
                    ImMessageConversation conversation = (ImMessageConversation) node;
                    conversation.clearMessages(true);
                }
            }
        }

        IMDatabaseManager.getInstance().dropMessageTable(userId, chatTarget);

        EventBus.post(new BaseEvent(4, chatTarget));
        EventBus.post(new BaseEvent(6, null));
    }

    /**
     * Rebuilds the tree from the database on the calling thread, as a synchronous counterpart of
     * initConversationList. The group and conversation maps are reset, keeping only the root under
     * "all", and the loaded flag stays false while the rebuild runs. Unlike onConversationsLoaded
     * it posts no events and does not request the contact list.
     */
    void reload() {
        if ( null == imUserInfo ) {
            return;
        }

        allConversation.getChildren().clear();
        conversationsLoaded = false;
        allConversation.unreadCount = 0;

        groupConversations.clear();
        groupConversations.put("all", allConversation);
        conversations.clear();

        String userId = imUserInfo.uid;
        // Blocking read with the same arguments as loadConversations; nodes without a parentId are
        // skipped below, as in onConversationsLoaded.
        List list = IMDatabaseManager.getInstance().getConversationList(userId, "all", 15);
        for (ImConversationNode node : (List<ImConversationNode>) list) {
            if (AppUtils.isNullOrNullString(node.parentId)) {
                continue;
            }

            if (node instanceof ImMessageConversation) {
                node.attachToParent(node.parentId);
            } else if (node instanceof ImConversationGroup) {
                ((ImConversationGroup) node).attachChildren();
                node.attachToParent(node.parentId);
            }
        }

        ensureSystemConversation();

        conversationsLoaded = true;
    }
}
